/*
 * Stand-in for the platform's app metadata cache: an app's menus read from app/<number>.json.
 */
package kd.bos.entity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.host.Meta;

public final class AppMetadataCache {
    private AppMetadataCache() {
    }

    /** The app's menu with that id, or null. */
    public static AppMenuInfo getAppMenuInfo(String appNumber, String menuId) {
        JSONObject app = Meta.json("app/" + appNumber + ".json");
        JSONArray menus = app == null ? null : app.getJSONArray("menus");
        if (menus != null) {
            for (int i = 0; i < menus.size(); i++) {
                JSONObject menu = menus.getJSONObject(i);
                if (menu.getString("id").equals(menuId)) {
                    return new AppMenuInfo(menuId, new LocaleString(menu.getString("name")), menu.getString("formId"));
                }
            }
        }
        return null;
    }
}
