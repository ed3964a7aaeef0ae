/*
 * Builds an explicit intent that starts the given activity class from the context.
 */
package com.cyravo.NdebeleBible;

import android.content.Context;
import android.content.Intent;

public final class IntentHelper
{
    public static Intent createIntent(Context context, Class<?> activityClass)
    {
        return new Intent(context, activityClass);
    }
}
