/*
 * Keeps one process-wide cache holding a fixed two-item list of image pick options and a map from
 * a model key to a JSON array of list items. Callers store an array with setListItemJsonArrayBy
 * and read it back with getListItemsBy. On every call getListItemsBy converts the stored JSON into
 * KeyValueModel objects through itemListJsonToList. clearLocalCache empties only the JSON map.
 */
package com.sydevia.caproerp.cons;

import com.sydevia.caproerp.models.KeyValueModel;
import com.sydevia.caproerp.utils.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalCache {
    private List<KeyValueModel> imgPickOptionList = null; // IMAGE PICK DIALOG OPTION

    /**
     * Static, so entries last for the life of the process rather than of any instance. The map is
     * created on the first successful store.
     */
    private static Map<String, JSONArray> keyItemMap = null;

    private static LocalCache _self = null;

    private LocalCache() {
    }

    /**
     * Created on first call; there is no locking around the null check.
     */
    public static LocalCache getCache() {
        if (_self == null) {
            _self = new LocalCache();
        }

        return _self;
    }

    public void clearLocalCache() {
        if (keyItemMap != null) {
            keyItemMap.clear();
        }
    }

    /**
     * Built once, and the same mutable list is returned every time, so a caller that edits it
     * changes it for later callers.
     */
    public List<KeyValueModel> imagePickOptions() {
        if (imgPickOptionList == null) {
            imgPickOptionList = new ArrayList<>();
            KeyValueModel optionCamera = new KeyValueModel("Camera", "Camera");
            KeyValueModel optionGallery = new KeyValueModel("Gallery", "Gallery");

            imgPickOptionList.add(optionCamera);
            imgPickOptionList.add(optionGallery);
        }

        return imgPickOptionList;
    }

    /**
     * SET ITEM LIST
     */
    public boolean setListItemJsonArrayBy(JSONArray listItemJson, String model) {
        try {
            // A null or empty array returns false and leaves any earlier entry for that key in
            // place.
            if (listItemJson == null || listItemJson.length() <= 0) return false;

            if (keyItemMap == null) {
                keyItemMap = new HashMap<>();
            }

            keyItemMap.remove(model);
            keyItemMap.put(model, listItemJson);
            return true;

        } catch (Exception e) {
            e.printStackTrace();

            if (keyItemMap != null) keyItemMap.remove(model);
        }

        return false;
    }

    /**
     * GET ITEM LIST
     */
    public List<KeyValueModel> getListItemsBy(String itemType) {
        List<KeyValueModel> items = null;
        // Returns null when the key is null, when nothing is stored under it, or when conversion
        // fails, so callers receive null rather than an empty list.
        if (keyItemMap != null && itemType != null) {
            if (keyItemMap.containsKey(itemType)) {
                items = itemListJsonToList(keyItemMap.get(itemType), itemType);
            }
        }

        return items;
    }

    public List<KeyValueModel> itemListJsonToList(JSONArray listItemJson, String model) {
        AppLogger.log(String.valueOf(listItemJson), "<< ITEM LIST >>");

        try {
            if (listItemJson == null || listItemJson.length() <= 0) return null;

            List<KeyValueModel> listDataKeyValue = new ArrayList<>();

            for (int loop = 0; loop < listItemJson.length(); loop++) {
                KeyValueModel keyValueModel = new KeyValueModel();
                JSONObject jsonObject = listItemJson.getJSONObject(loop);

                // Only the key "200", which is the decimal text of REQUEST_SELECT_CATEGORIES, maps
                // fields. For example, {"category_name":"Tea","category_id":"7"} gives keyName
                // "Tea" and value "7". Other keys leave both unset and carry only value2.
                if ("200".equalsIgnoreCase(model)) {
                    keyValueModel.keyName = jsonObject.getString("category_name");
                    keyValueModel.value = jsonObject.getString("category_id");
                }

                keyValueModel.value2 = jsonObject.toString();

                listDataKeyValue.add(keyValueModel);
            }

            return listDataKeyValue;

        } catch (Exception e) {
            // An element that is not an object, or that lacks a read field, throws here, and the
            // whole list is dropped in favour of null.
            e.printStackTrace();
        }

        return null;
    }
}
