/*
 * Abstract activity base whose subclasses supply their parent class names and an item binder.
 * ParentChecker caches one answer per key: whether the activity's own class name appears in its
 * parent class names.
 */
package com.cyravo.NdebeleBible;

import android.app.Activity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public abstract class AndromoActivity extends Activity
{
    public abstract String[] getParentClassNamesArray();

    public abstract ItemBindingUtils getItemBindingUtils();

    public static class ParentChecker
    {
        private final Map<String, Boolean> answers = new HashMap<>();

        public boolean isReachable(AndromoActivity activity, String key)
        {
            return answers.computeIfAbsent(key, k -> Arrays.asList(activity.getParentClassNamesArray()).contains(activity.getClass().getName()));
        }
    }
}
