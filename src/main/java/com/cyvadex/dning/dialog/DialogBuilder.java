/*
 * Hands out a fresh CommonDialog to configure with its setters before show.
 */
package com.cyvadex.dning.dialog;

public class DialogBuilder {

    public static CommonDialog create() {
        return new CommonDialog();
    }
}
