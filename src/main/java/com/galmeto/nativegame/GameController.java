/*
 * Tracks game modules by id and routes room, listener, gift and start-time calls to the module
 * under currentGameId, doing nothing when there is no such module. selectGame stops the previous
 * game, builds and caches a CatchDollGame for id 3, tells GameHelper which type to load and starts
 * the module. A separate registry of Lifecycle callbacks is started and stopped together by
 * startAll and stopAll. Its keys come from a counter shared by all controllers. destroy empties
 * both registries and stops every cached module.
 */
package com.galmeto.nativegame;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import com.galmeto.kkcommon.room.RoomEventListener;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.nativegame.catchdollgame.CatchDollGame;

import java.util.HashMap;

public class GameController {
    HashMap<Long, GameModule> games = new HashMap<>();
    /**
     * Maps game id to the type passed to GameHelper.select; the constructor stores 3 -> 2.
     */
    SparseArray<Integer> gameTypes = new SparseArray<>();
    Context context;
    private long currentGameId;
    private final View view;
    /**
     * Static, so ids stay unique across every controller in the process, and an id is not handed
     * out again after unregisterLifecycle.
     */
    static int nextLifecycleId = 0;

    private SparseArray<Lifecycle> lifecycles;

    public interface Lifecycle{
        void onStart();
        void onStop();
    }

    public GameController(Context context, View view) {
        this.context = context;
        this.view = view;
        gameTypes.put(3,2);
    }

    public void exitGame(long gameId){
        // The module is looked up by currentGameId, so selectGame must call this before
        // reassigning currentGameId for the previous game to be the one stopped.
        GameModule game = games.get(currentGameId);
        if (game != null){
            game.stop();
        }
    }

    public GameController selectGame(long gameId){
        // Switching from a different nonzero id stops the old module first; reselecting the same
        // id skips the stop, and start is still called below.
        if (currentGameId != 0 && currentGameId != gameId)
            exitGame(currentGameId);
        currentGameId = gameId;
        GameModule game = games.get(currentGameId);
        if (game == null) {
            // Only id 3 gets a module; for any other uncached id game stays null and is not
            // started.
            if (gameId == 3) {
                game = new CatchDollGame(context, view);
                game.setSession(this);
                games.put(gameId, game);
            }
        }
        // The lookup always uses key 3, so this passes 2 for whichever id was selected.
        GameHelper.getInstance().select(gameTypes.get(3));
        if (game != null)
            game.start();
        return this;
    }

    public GameController startGame(long gameId){
        GameModule game = games.get(currentGameId);
        if (game != null){
            game.setStartTime(gameId);
        }
        return this;
    }

    public GameController setRoomInfo(RoomEventListener room){
        GameModule game = games.get(currentGameId);
        if (game != null){
            game.setRoom(room);
        }
        return this;
    }

    public GameController setGameListener(GameModule.Listener listener){
        GameModule game = games.get(currentGameId);
        if (game != null){
            game.setListener(listener);
        }
        return this;
    }

    public void dispatchMessage(GiftBundle gift) {
        GameModule game = games.get(currentGameId);
        if (game != null){
            game.setConfig(gift);
        }
    }

    public boolean isGameActive(){
        GameModule game = games.get(currentGameId);
        return game != null ? game.isActive() : false;
    }

    /**
     * The first call returns 0 and the next returns 1; the returned id is the key
     * unregisterLifecycle expects.
     */
    public int registerLifecycle(Lifecycle lifecycle){
        if (lifecycles == null)
            lifecycles = new SparseArray<>();
        lifecycles.put(nextLifecycleId, lifecycle);
        return nextLifecycleId++;
    }
    public void unregisterLifecycle(int  id){
        if (lifecycles != null)
            lifecycles.remove(id);
    }
    public void startAll(){
        if (lifecycles != null)
            for (int i = 0; i < lifecycles.size(); i++) {
                int key = lifecycles.keyAt(i);
                Lifecycle livle = lifecycles.get(key);
                livle.onStart();
            }
    }

    public void stopAll(){
        if (lifecycles != null)
            for (int i = 0; i < lifecycles.size(); i++) {
                int key = lifecycles.keyAt(i);
                Lifecycle livle = lifecycles.get(key);
                livle.onStop();
            }
    }

    public void destroy() {
        if (lifecycles != null){
            lifecycles.clear();
            // Nulling the array lets a later registerLifecycle start a fresh one.
            lifecycles = null;
        }
        if (games != null) {
            // After this the map is empty, so the forwarding methods do nothing until selectGame
            // builds a module again.
            for (GameModule gameModule : games.values()) {
                gameModule.stop();
            }
            games.clear();
        }
    }
}
