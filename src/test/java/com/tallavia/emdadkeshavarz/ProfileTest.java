package com.tallavia.emdadkeshavarz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.tallavia.emdadkeshavarz.Activities.LoginActivity;
import com.tallavia.emdadkeshavarz.Activities.MainActivity;
import com.tallavia.emdadkeshavarz.CustomViews.navigation.NavItem;
import com.tallavia.emdadkeshavarz.CustomViews.navigation.NavigationItemView;
import com.tallavia.emdadkeshavarz.Fragments.AboutUsFragment;
import com.tallavia.emdadkeshavarz.Fragments.ProfileFragment;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The logged-in user's drawer header, profile, avatar and log out, and the work MainActivity
 * starts after login.
 */
public class ProfileTest extends AppTestBase {

    /**
     * Robolectric's legacy graphics leave undone the file-descriptor form of ImageDecoder's
     * native create that SDK 35 calls (ImageView.setImageURI of a file); this reads the file as
     * a stream, which they decode.
     */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class FileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source source) throws IOException {
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[8192], source);
        }
    }

    @Test
    public void drawerHeaderShowsProfileAndEmailOpensIt() throws Exception {
        logIn("1", "09121111111");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TextView name = main.findViewById(R.id.tvUserName);
        waitUntil(() -> name.getText().toString().contains("رضایی"));
        assertEquals("علی \n رضایی", name.getText().toString());
        // the email saved from the profile shows from the next resume
        controller.pause().resume();
        TextView email = main.findViewById(R.id.tvUserEmail);
        assertEquals("ali.rezaei@example.com", email.getText().toString());

        email.performClick();
        runFor(500);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ProfileFragment);
        assertNull(nextStarted());
    }

    @Test
    public void profileFromDrawerShowsAndSavesEdits() throws Exception {
        logIn("1", "09121111111");
        MainActivity main = open(MainActivity.class);
        drawerItem(main, NavItem.WAY_REPLY).performClick();
        runFor(500);
        View profile = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        EditText city = profile.findViewById(R.id.txt_city);
        waitUntil(() -> city.getText().toString().equals("ورامین"));
        assertEquals("علی", ((EditText) profile.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("ali.rezaei@example.com", ((EditText) profile.findViewById(R.id.txt_email)).getText().toString());
        assertEquals(8, ((Spinner) profile.findViewById(R.id.sp_province)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) profile.findViewById(R.id.sp_activity)).getSelectedItemPosition());

        city.setText("ری");
        ((EditText) profile.findViewById(R.id.txt_email)).setText("ali@example.com");
        ((Spinner) profile.findViewById(R.id.sp_province)).setSelection(4);
        ((Spinner) profile.findViewById(R.id.sp_activity)).setSelection(5);
        profile.findViewById(R.id.btn_profile_update).performClick();
        waitUntil(() -> "با موفقیت بروزرسانی گردید.".equals(ShadowToast.getTextOfLatestToast()));
        runFor(500);
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.container));
        JSONObject saved = new JSONObject(get("GetProfile?id=1"));
        assertEquals("ری", saved.getString("City"));
        assertEquals("ali@example.com", saved.getString("Email"));
        assertEquals("4", saved.getString("Province"));
        assertEquals("5", saved.getString("Activity"));
        assertEquals("ali@example.com", Application.preferences.getString("Email", ""));
    }

    @Test
    @Config(shadows = FileImageDecoder.class)
    public void avatarFromCameraIsCroppedUploadedAndShown() throws Exception {
        MainActivity main = openWithAvatar();
        ImageView avatar = main.findViewById(R.id.imgUserAvatar);
        avatar.performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // the camera writes its picture where it was asked to
        try (OutputStream out = app.getContentResolver().openOutputStream(camera.getParcelableExtra("output"))) {
            out.write(jpeg());
        }
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);

        CropImageActivity crop = crop(main);
        crop.findViewById(com.theartofdev.edmodo.cropper.R.id.crop_image_crop).performClick();
        Intent cropped = shadowOf(crop).getResultIntent();
        shadowOf(main).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), cropped);
        // the part in the crop window, a tenth in from each side of the 40 x 30 picture
        Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        assertEquals(32, shown.getWidth());
        assertEquals(24, shown.getHeight());
        byte[] file = Files.readAllBytes(new File(CropImage.getActivityResult(cropped).getUri().getPath()).toPath());
        waitUntil(() -> Arrays.equals(file, bytes("applicantProfilepic/1")));
    }

    @Test
    public void avatarFromGalleryUploadsNothingWhenCropIsCancelled() throws Exception {
        MainActivity main = openWithAvatar();
        Drawable before = ((ImageView) main.findViewById(R.id.imgUserAvatar)).getDrawable();
        main.findViewById(R.id.imgUserAvatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(app.getFilesDir(), "picked.jpg");
        Files.write(picture.toPath(), jpeg());
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        CropImageActivity crop = crop(main);
        assertEquals(Uri.fromFile(picture), crop.getIntent().getParcelableExtra("CROP_IMAGE_EXTRA_SOURCE"));
        crop.findViewById(com.theartofdev.edmodo.cropper.R.id.crop_image_cancel).performClick();
        shadowOf(main).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        runFor(1000);
        assertSame(before, ((ImageView) main.findViewById(R.id.imgUserAvatar)).getDrawable());
        // still the server's own picture, a PNG
        assertEquals(0x89, bytes("applicantProfilepic/1")[0] & 0xff);
    }

    @Test
    public void logoutResetsSessionAndOpensLogin() throws Exception {
        logIn("1", "09121111111");
        MainActivity main = open(MainActivity.class);
        waitUntil(() -> !Application.preferences.getString("Email", "").isEmpty());
        main.findViewById(R.id.tvLogout).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("0", Application.preferences.getString("mobile", "0"));
        assertEquals("", Application.preferences.getString("UserId", ""));
        assertEquals("", Application.preferences.getString("Materialintro", ""));
        // nothing of the user stays for the next one
        assertNull(Application.preferences.getString("Email", null));
    }

    @Test
    public void startupSendsInitAndPushToken() throws Exception {
        logIn("2", "09152222222");
        open(MainActivity.class);
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        waitUntil(() -> server.rows("applicants").contains(token) && server.rows("appInits").contains("ApplicantId"));
        JSONObject init = new JSONArray(server.rows("appInits")).getJSONObject(0);
        assertEquals("2", init.getString("ApplicantId"));
        assertTrue(init.getString("AndroidVersion").startsWith("35 "));
        JSONObject applicant = new JSONArray(server.rows("applicants")).getJSONObject(1);
        assertEquals(token, applicant.getString("Token"));
    }

    @Test
    public void marketSuggestionOpensContactForm() throws Exception {
        logIn("1", "09121111111");
        MainActivity main = open(MainActivity.class);
        drawerItem(main, NavItem.EDIT_JOBS).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        runFor(500);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AboutUsFragment);
    }

    /** MainActivity of applicant 1, once the avatar the server has for them shows. */
    private MainActivity openWithAvatar() throws Exception {
        // as on a device, the public folders lie in the external storage the file provider shares
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        logIn("1", "09121111111");
        MainActivity main = open(MainActivity.class);
        waitUntil(() -> ((ImageView) main.findViewById(R.id.imgUserAvatar)).getDrawable() != null);
        return main;
    }

    /** The crop screen the app opened for its result. */
    private static CropImageActivity crop(MainActivity main) {
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        return Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
    }

    private static View drawerItem(MainActivity main, NavItem item) {
        return find(main.findViewById(R.id.nav_view), item);
    }

    private static View find(View view, NavItem item) {
        if (view instanceof NavigationItemView && ((NavigationItemView) view).getNavItem() == item)
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), item);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** A small JPEG, as a camera would write. */
    private static byte[] jpeg() throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** What the server answers at the path, or nothing while it cannot be reached. */
    private byte[] bytes(String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/" + path).openConnection();
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
                return out.toByteArray();
            }
        } catch (IOException e) {
            return new byte[0];
        }
    }

    private String get(String path) throws Exception {
        return new String(bytes(path), "UTF-8");
    }
}
