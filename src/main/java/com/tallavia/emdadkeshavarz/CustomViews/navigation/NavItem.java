/*
 * Enumerates the drawer's navigation entries. Each entry bundles a string key, title, color and
 * icon resource ids, and an integer code. Layout attributes supply the code, and fromCode turns it
 * back into an entry so a view can show its title and icon and report the entry when tapped.
 */
package com.tallavia.emdadkeshavarz.CustomViews.navigation;

import com.tallavia.emdadkeshavarz.R;

public enum NavItem {
    STATISTIC("STATISTIC", R.string.navigation_visit_statistic, R.color.navigation_item_color4, R.drawable.nav_statistic, 253),
    WAY_REPLY("WAY_REPLY", R.string.navigation_call_answer, R.color.navigation_item_color4, R.drawable.nav_way_reply, 223),
    REQUEST_LEAVE("REQUEST_LEAVE", R.string.navigation_vacation_request, R.color.navigation_item_color4, R.drawable.nav_req_leave, 173),
    EDIT_JOBS("EDIT_JOBS", R.string.navigation_user_jobs, R.color.navigation_item_color1, R.drawable.nave_edit_job, 113),
    REQUEST_MASTER("REQUEST_MASTER", R.string.navigation_request_master, R.color.navigation_item_color0, R.drawable.nav_requester_master, 163),
    CONTACTS("CONTACTS", R.string.navigation_Contacts, R.color.navigation_item_color4, R.drawable.nav_contacts, 203),
    FAVORITE("FAVORITE", R.string.navigation_favorite, R.color.navigation_item_color2, R.drawable.nav_favorites_note, 123),
    PRICE_LIST("PRICE_LIST", R.string.navigation_price_list, R.color.navigation_item_color4, R.drawable.ic_location_linear, 213),
    NOTIFICATIONS("NOTIFICATIONS", R.string.navigation_notifications, R.color.navigation_item_color0, R.drawable.nav_notifications, 193),
    CONTACT_US("CONTACT_US", R.string.navigation_support_contact_us, R.color.navigation_item_color1, R.drawable.nav_contact_us, 153),
    HELP("HELP", R.string.navigation_help, R.color.navigation_item_color4, R.drawable.ic_edit_job, 243),
    ABOUT_US("ABOUT", R.string.navigation_about, R.color.navigation_item_color4, R.drawable.nav_about_us, 143),
    PAYMENTS("PAYMENTS", R.string.navigation_payments, R.color.navigation_item_color4, R.drawable.nav_payments, 273),
    SABZENET("SABZENET", R.string.navigation_sabzenet, R.color.navigation_item_color4, R.drawable.nav_sabzenet, 283),
    POINT("POINT", R.string.navigation_point, R.color.navigation_item_color4, R.drawable.nav_help, 263);
    private int titleRes, colorRes, iconRes;
    /**
     * Numeric id matched by fromCode. All fifteen codes are distinct, so at most one constant
     * matches a given value.
     */
    private int code;
    /**
     * Stored as passed rather than taken from name(), so ABOUT_US holds "ABOUT".
     */
    private String key;

    NavItem(String key, int titleRes, int colorRes, int iconRes, int code) {
        this.titleRes = titleRes;
        this.colorRes = colorRes;
        this.iconRes = iconRes;
        this.code = code;
        this.key = key;
    }

    /**
     * @param code for code of enum
     * @return if matched with items code it returns enum otherwise it returns POINT by default
     */
    public static NavItem fromCode(int code) {
        // Linear scan in declaration order, and with unique codes the first hit is the only one.
        // Example: 143 returns ABOUT_US, while 12, the view's attribute default, matches nothing
        // and falls through to POINT.
        for (NavItem item : NavItem.values())
            if (code == item.code)
                return item;
        return POINT;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getKey() {
        return key;
    }
}
