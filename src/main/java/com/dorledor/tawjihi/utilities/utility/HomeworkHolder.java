package com.dorledor.tawjihi.utilities.utility;

import org.json.JSONObject;

/**
 * A portal screen that shows the details of one of its entries in a HomeworkDialog. code names
 * the entry (null when the details come from the cache); firstTime is true for details just
 * loaded, which are then cached.
 */
public interface HomeworkHolder {

    void showHomeworkDialog(String code, JSONObject jsonObject, boolean firstTime);
}
