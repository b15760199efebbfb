/*
 * Abstract base binding one group and action type to the shared ActionStatisticsDb. The
 * constructor caches the subclass's ids and rules and queues a decay pass with the read rule;
 * saveScores, saveTag and loadScores then forward to the database with a resolved user id, and
 * saveScores ignores a null or empty map.
 */
package com.galmeto.kkcommon.useraction;

import android.content.Context;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.KKCommonApplication;

import java.util.Map;

public abstract class StatisticsReporter {

    public abstract int getGroupId();

    public abstract int getActionType();

    protected abstract ScoreRule getWriteRule();

    protected abstract ScoreRule getReadRule();

    int groupId;

    int actionType;
    private final boolean syncEnabled;
    ScoreRule writeRule;
    ScoreRule readRule;
    ActionStatisticsDb database;

    public StatisticsReporter() {
        this(KKCommonApplication.getInstance());
    }

    /**
     * The abstract getters and isSyncEnabled run here, before any subclass constructor body, so
     * their results must not depend on subclass fields.
     */
    public StatisticsReporter(Context context) {
        groupId = getGroupId();
        actionType = getActionType();
        writeRule = getWriteRule();
        readRule = getReadRule();
        syncEnabled = isSyncEnabled();
        database = ActionStatisticsDb.getInstance();
        database.decayScores(groupId, actionType, readRule);
    }

    public boolean isSyncEnabled() {
        return false;
    }

    private long resolveUserId() {
        // Gives the value of getProfileC only when sync is off and login is not required;
        // otherwise -1, so those cases share the rows stored under -1.
        return (!syncEnabled && !CommonSettings.getInstance().isLoginRequired()) ? CommonSettings.getInstance().getProfileC() : -1L;
    }

    public void saveScores(Map<String, Integer> tagScores) {
        if (tagScores != null && !tagScores.isEmpty()) {
            database.saveDefaultScores(resolveUserId(), getGroupId(), getActionType(), tagScores);
        }
    }

    public void saveTag(String tag) {
        database.addScore(resolveUserId(), getGroupId(), getActionType(), tag, getWriteRule());
    }

    public Map<String, Integer> loadScores() {
        return database.loadScores(resolveUserId(), getGroupId(), getActionType(), getReadRule());
    }

}
