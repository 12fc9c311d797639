// Stand-in for the IDE platform's CommonBundle: reads a message from a resource bundle and fills its parameters.
package com.intellij;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public final class CommonBundle {
    private CommonBundle() {
    }

    /** MessageFormat fills the parameters when there are any; otherwise the text is given as is. */
    public static String message(ResourceBundle bundle, String key, Object... params) {
        String text = bundle.getString(key);
        return params.length > 0 ? MessageFormat.format(text, params) : text;
    }
}
