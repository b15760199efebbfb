/*
 * Fetches the current user's nobility. loadNobility submits a GetNobilityReq to TaskRegistry and,
 * when the parsed result reports success, passes its data to the view's showNobility. Failed
 * results are dropped without telling the view.
 */
package com.galmeto.meshow.main.nobility;

import com.galmeto.kkcommon.mvp.BasePresenter;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.meshow.http.GetNobilityReq;
import com.galmeto.meshow.struct.Nobility;

public class NobilityPresenter extends BasePresenter<NobilityView> {

    @Override
    public void onCreate() {
        // Both lifecycle hooks only delegate to BasePresenter.
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void loadNobility() {
        TaskRegistry.getInstance().submit(new GetNobilityReq(new ResultCallback<GenericParser<Nobility>>() {
            @Override
            public void onResult(GenericParser<Nobility> result) throws Exception {
                if (result.isSuccess()) {
                    getView().showNobility(result.getData());
                }
            }
        }));
    }
}
