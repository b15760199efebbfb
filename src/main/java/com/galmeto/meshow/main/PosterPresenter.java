/*
 * Sends poster load, delete and add requests through TaskRegistry and reports each outcome to the
 * attached PosterView. Each request carries its own callback: on success it calls the matching
 * view method, and on failure it passes the parser's code to onPosterSelected. onCreate registers
 * the presenter with TaskManager and keeps the returned key, which onDestroy uses to unregister,
 * so onCreate must run first.
 */
package com.galmeto.meshow.main;

import com.galmeto.kkcommon.mvp.BasePresenter;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.meshow.room.sns.httpparser.PostersParser;
import com.galmeto.meshow.room.sns.request.RoomCodeRequest;
import com.galmeto.meshow.room.sns.request.SettingsRequest2;
import com.galmeto.meshow.room.sns.request.UserDetailRequest;

public class PosterPresenter extends BasePresenter<PosterView> implements ResultCallback {

    /**
     * Key returned by TaskManager.register and handed back to unregister.
     */
    private String roomId;

    @Override
    public void onCreate() {
        super.onCreate();
        roomId = TaskManager.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TaskManager.getInstance().unregister(roomId);
    }

    @Override
    public void onResult(BaseParser baseParser) throws Exception {

    }

    public void loadPosters() {
        TaskRegistry.getInstance().submit(new SettingsRequest2(getContext(), new ResultCallback<PostersParser>() {
            @Override
            public void onResult(PostersParser postersParser) throws Exception {
                // On success the parsed poster list goes to the view; otherwise only the error
                // code does.
                if (postersParser.isSuccess()) {
                    getView().onPostersLoaded(postersParser.posters);
                } else {
                    getView().onPosterSelected(postersParser.getCode());
                }
            }
        }));
    }

    public void deletePoster(long posterId) {
        // The posterId is passed to the request, and success is reported without any data.
        TaskRegistry.getInstance().submit(new UserDetailRequest(getContext(), posterId, new ResultCallback<SimpleParser>() {
            @Override
            public void onResult(SimpleParser simpleParser) throws Exception {
                if (simpleParser.isSuccess()) {
                    getView().onPosterDeleted();
                } else {
                    getView().onPosterSelected(simpleParser.getCode());
                }
            }
        }));
    }

    public void addPoster(long photoId) {
        // The photoId is passed to the request; the view learns only whether it succeeded.
        TaskRegistry.getInstance().submit(new RoomCodeRequest(getContext(), photoId, new ResultCallback<SimpleParser>() {
            @Override
            public void onResult(SimpleParser simpleParser) throws Exception {
                if (simpleParser.isSuccess()) {
                    getView().onPosterAdded();
                } else {
                    getView().onPosterSelected(simpleParser.getCode());
                }
            }
        }));
    }
}
