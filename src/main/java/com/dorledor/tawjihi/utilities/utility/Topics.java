package com.dorledor.tawjihi.utilities.utility;

import java.util.HashMap;
import java.util.Map;

/**
 * Names that stand for Arabic values where only plain names are allowed: the messaging topics and
 * the keys of the books links are the grade's topic value.
 */
public class Topics {

    /**
     * Each grade, followed by its branch for the secondary grades, mapped to its topic.
     */
    public static final Map<String, String> Grades = new HashMap<>();

    static {
        String[] basic = {"الروضة", "الأول", "الثاني", "الثالث", "الرابع", "الخامس", "السادس", "السابع",
                "الثامن", "التاسع", "العاشر"};
        for (int i = 0; i < basic.length; i++)
            Grades.put(basic[i], "grade_" + i);
        String[][] branches = {{"العلمي", "scientific"}, {"الأدبي", "literary"}, {"الشرعي", "sharia"},
                {"الصناعي", "industrial"}, {"الزراعي", "agricultural"}, {"الفندقي", "hotel"},
                {"السياحي", "tourism"}, {"الإقتصاد المنزلي", "home_economics"}, {"المهني", "vocational"}};
        for (String[] branch : branches) {
            Grades.put("الأول ثانوي " + branch[0], "grade_11_" + branch[1]);
            Grades.put("الثاني ثانوي " + branch[0], "grade_12_" + branch[1]);
        }
    }

    /**
     * Null when the name has no topic.
     */
    public static String getTopicValue(Map<String, String> topics, String name) {
        return topics.get(name);
    }
}
