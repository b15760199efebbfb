package com.galmeto.bangim.app.common;

import com.galmeto.bangim.ImSdk;
import com.galmeto.bangim.app.common.conversation2.ConversationDb;

/**
 * The IM module's one conversation database, opened on first use with ImSdk's context.
 */
public class DbHolder {

    private static ConversationDb database;

    public static synchronized ConversationDb getDatabase() {
        if (database == null) {
            database = new ConversationDb(ImSdk.getContext());
        }
        return database;
    }

    public static synchronized void closeDatabase() {
        if (database != null) {
            database.close();
            database = null;
        }
    }
}
