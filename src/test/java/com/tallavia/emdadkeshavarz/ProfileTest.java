/*
 * Robolectric tests that drive MainActivity as a logged-in applicant, then check both the screen
 * and what reached the server, read back through serverGet, serverBytes and server.rows. Each test
 * first sets up a session with logIn or openMain, then acts on views. It waits with waitUntil or
 * runFor because the app's answers arrive later through the main looper. The avatar tests pass one
 * image through a choice dialog, a camera or gallery intent and CropImageActivity, handing each
 * result back to MainActivity themselves. FileImageDecoder is switched on only for the tests whose
 * cropped picture is decoded from a file.
 */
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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.tallavia.emdadkeshavarz.Activities.LoginActivity;
import com.tallavia.emdadkeshavarz.Activities.MainActivity;
import com.tallavia.emdadkeshavarz.CustomViews.navigation.NavItem;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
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
        /**
         * Replaces the file-descriptor form of the native create; length and preferAnimation go
         * unused, because the stream form takes only the stream, a byte array and the source.
         */
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source source) throws IOException {
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[8192], source);
        }
    }

    /**
     * Logs in applicant 1 and opens MainActivity at once, so the header fills in only when the
     * profile answer arrives; that is why the surname is awaited before the exact text is
     * compared.
     */
    @Test
    public void drawerHeaderShowsProfileAndEmailOpensIt() throws Exception {
        logIn("1", "09121111111");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TextView name = main.findViewById(R.id.tvUserName);
        waitUntil(() -> name.getText().toString().contains("رضایی"));
        // The header puts first and last name on two lines, joined by a space, a newline and a
        // space.
        assertEquals("علی \n رضایی", name.getText().toString());
        // the email saved from the profile shows from the next resume
        controller.pause().resume();
        TextView email = main.findViewById(R.id.tvUserEmail);
        assertEquals("ali.rezaei@example.com", email.getText().toString());

        // A tap on the email swaps ProfileFragment in inside MainActivity, and the null from
        // nextStarted shows that no activity was started for it.
        email.performClick();
        runFor(500);
        assertTrue(shownFragment(main) instanceof ProfileFragment);
        assertNull(nextStarted());
    }

    @Test
    public void profileFromDrawerShowsAndSavesEdits() throws Exception {
        // NavItem.WAY_REPLY is the drawer item that shows the profile form here, as the fields
        // read below show.
        MainActivity main = openMain();
        drawerItem(main, NavItem.WAY_REPLY).performClick();
        runFor(500);
        View profile = shownFragment(main).getView();
        EditText city = profile.findViewById(R.id.txt_city);
        // The form fills in from the server's answer after it appears, so the city is awaited
        // before any other field is read.
        waitUntil(() -> city.getText().toString().equals("ورامین"));
        assertEquals("علی", text(profile, R.id.txt_name));
        assertEquals("ali.rezaei@example.com", text(profile, R.id.txt_email));
        assertEquals(8, ((Spinner) profile.findViewById(R.id.sp_province)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) profile.findViewById(R.id.sp_activity)).getSelectedItemPosition());

        city.setText("ری");
        ((EditText) profile.findViewById(R.id.txt_email)).setText("ali@example.com");
        ((Spinner) profile.findViewById(R.id.sp_province)).setSelection(4);
        ((Spinner) profile.findViewById(R.id.sp_activity)).setSelection(5);
        // The new values are checked on the server afterwards, not in the form, since a successful
        // update closes the form.
        profile.findViewById(R.id.btn_profile_update).performClick();
        waitUntil(() -> "با موفقیت بروزرسانی گردید.".equals(ShadowToast.getTextOfLatestToast()));
        runFor(500);
        // A saved update closes the fragment, so none is shown afterwards.
        assertNull(shownFragment(main));
        JSONObject saved = new JSONObject(serverGet("GetProfile?id=1"));
        assertEquals("ری", saved.getString("City"));
        assertEquals("ali@example.com", saved.getString("Email"));
        // The spinners are saved as their positions: setSelection(4) comes back as Province "4",
        // and setSelection(5) as Activity "5".
        assertEquals("4", saved.getString("Province"));
        assertEquals("5", saved.getString("Activity"));
        // The new email is also written to preferences under the "Email" key.
        assertEquals("ali@example.com", Application.preferences.getString("Email", ""));
    }

    /**
     * Both failure paths must leave the form usable: the button enabled and showing its label
     * again, the progress bar gone, and the same fragment still shown.
     */
    @Test
    public void anUpdateRefusedOrNotSentGivesTheButtonBack() throws Exception {
        MainActivity main = openMain();
        drawerItem(main, NavItem.WAY_REPLY).performClick();
        runFor(500);
        View profile = shownFragment(main).getView();
        waitUntil(() -> text(profile, R.id.txt_city).equals("ورامین"));
        View update = profile.findViewById(R.id.btn_profile_update);
        // an account the server no longer knows: it answers Type "0"
        Application.preferences.edit().putString(app.getString(R.string.UserId), "99").commit();
        // The user id is changed only after the form has loaded, so only the update carries the
        // unknown id.
        update.performClick();
        waitUntil(update::isEnabled);
        assertEquals("خطا در ارتباط با سرور", ShadowToast.getTextOfLatestToast());
        assertEquals("بروز رسانی", text(profile, R.id.btn_profile_update));
        assertEquals(View.GONE, profile.findViewById(R.id.pb).getVisibility());

        // The toast is reset so that the second check cannot pass on the toast left by the first
        // failure.
        ShadowToast.reset();
        server.stop();
        update.performClick();
        waitUntil(update::isEnabled);
        assertEquals("خطا در ارتباط با سرور", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, profile.findViewById(R.id.pb).getVisibility());
        // A failed update keeps the very same fragment view, unlike a saved one, which closes it.
        assertSame(profile, shownFragment(main).getView());
    }

    @Test
    @Config(shadows = FileImageDecoder.class)
    public void avatarFromCameraIsCroppedUploadedAndShown() throws Exception {
        MainActivity main = openWithAvatar();
        ImageView avatar = main.findViewById(R.id.imgUserAvatar);
        avatar.performClick();
        // In this dialog the confirm button leads to the camera and the cancel button to the
        // gallery picker, as the next test shows.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // the camera writes its picture where it was asked to
        takePhoto(camera.getParcelableExtra("output"));
        // The result carries no data intent, so the app has to take the picture from the output
        // Uri it gave the camera.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);

        CropImageActivity crop = follow(main, CropImageActivity.class, CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        crop.findViewById(com.theartofdev.edmodo.cropper.R.id.crop_image_crop).performClick();
        // The cropped result is read from the crop activity before answer passes it back to
        // MainActivity.
        Intent cropped = shadowOf(crop).getResultIntent();
        answer(main, crop);
        // the part in the crop window, a tenth in from each side of the 40 x 30 picture
        Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        // Worked out: 40 - 4 - 4 = 32 wide and 30 - 3 - 3 = 24 high.
        assertEquals(32, shown.getWidth());
        assertEquals(24, shown.getHeight());
        // The upload is compared byte for byte with the file named in the crop result, so the
        // server must hold the cropped image, not the camera's original.
        byte[] file = Files.readAllBytes(new File(CropImage.getActivityResult(cropped).getUri().getPath()).toPath());
        waitUntil(() -> Arrays.equals(file, serverBytes("applicantProfilepic/1")));
    }

    @Test
    public void avatarFromGalleryUploadsNothingWhenCropIsCancelled() throws Exception {
        MainActivity main = openWithAvatar();
        Drawable before = ((ImageView) main.findViewById(R.id.imgUserAvatar)).getDrawable();
        main.findViewById(R.id.imgUserAvatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        // The gallery request is a chooser, and the ACTION_PICK intent sits inside it as its
        // EXTRA_INTENT.
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = writePhoto(new File(app.getFilesDir(), "picked.jpg"));
        // The picker's answer carries the picked file as its data Uri.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        CropImageActivity crop = follow(main, CropImageActivity.class, CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        // The crop screen receives exactly the picked Uri as its source.
        assertEquals(Uri.fromFile(picture), crop.getIntent().getParcelableExtra("CROP_IMAGE_EXTRA_SOURCE"));
        crop.findViewById(com.theartofdev.edmodo.cropper.R.id.crop_image_cancel).performClick();
        answer(main, crop);
        // The pause gives any upload time to happen before the test checks that none did.
        runFor(1000);
        // assertSame checks for the same Drawable object, so the avatar was not even set again.
        assertSame(before, ((ImageView) main.findViewById(R.id.imgUserAvatar)).getDrawable());
        // still the server's own picture, a PNG
        assertEquals(0x89, serverBytes("applicantProfilepic/1")[0] & 0xff);
    }

    @Test
    @Config(shadows = FileImageDecoder.class)
    public void avatarUploadWithoutANetworkStopsAfterAFewAttempts() throws Exception {
        MainActivity main = openWithAvatar();
        main.findViewById(R.id.imgUserAvatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        File picture = writePhoto(new File(app.getFilesDir(), "picked.jpg"));
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        CropImageActivity crop = follow(main, CropImageActivity.class, CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        crop.findViewById(com.theartofdev.edmodo.cropper.R.id.crop_image_crop).performClick();
        // The server is stopped after the crop but before its result reaches MainActivity, so
        // every upload attempt meets no server.
        server.stop();
        answer(main, crop);
        // the network is back a second later: the upload has ended, nothing more is sent
        assertGivenUp("Profilepic");
    }

    @Test
    public void logoutResetsSessionAndOpensLogin() throws Exception {
        MainActivity main = openMain();
        // Waiting until the email is stored first means its absence below comes from the logout.
        waitUntil(() -> !Application.preferences.getString("Email", "").isEmpty());
        main.findViewById(R.id.tvLogout).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Logout starts LoginActivity and finishes MainActivity.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // With these defaults, a removed key and a cleared value read the same for mobile, UserId
        // and Materialintro; Email is checked with a null default, which only a missing key
        // returns.
        assertEquals("0", Application.preferences.getString("mobile", "0"));
        assertEquals("", Application.preferences.getString("UserId", ""));
        assertEquals("", Application.preferences.getString("Materialintro", ""));
        // nothing of the user stays for the next one
        assertNull(Application.preferences.getString("Email", null));
    }

    @Test
    public void startupSendsInitAndPushToken() throws Exception {
        // Applicant 2 is logged in, so the init row must name "2".
        logIn("2", "09152222222");
        open(MainActivity.class);
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        // Both uploads are awaited together, the push token among the applicants and an init row
        // naming ApplicantId, before either row is parsed.
        waitUntil(() -> server.rows("applicants").contains(token) && server.rows("appInits").contains("ApplicantId"));
        JSONObject init = new JSONArray(server.rows("appInits")).getJSONObject(0);
        assertEquals("2", init.getString("ApplicantId"));
        // AndroidVersion starts with the SDK level, 35, followed by a space.
        assertTrue(init.getString("AndroidVersion").startsWith("35 "));
        // The token is read from the second applicants row, index 1.
        JSONObject applicant = new JSONArray(server.rows("applicants")).getJSONObject(1);
        assertEquals(token, applicant.getString("Token"));
    }

    /** MainActivity of applicant 1, once the avatar the server has for them shows. */
    private MainActivity openWithAvatar() throws Exception {
        MainActivity main = openMain();
        // Tests that change the picture wait for the server's own picture first, so they compare
        // against it and not against an empty view.
        waitUntil(() -> ((ImageView) main.findViewById(R.id.imgUserAvatar)).getDrawable() != null);
        return main;
    }
}
