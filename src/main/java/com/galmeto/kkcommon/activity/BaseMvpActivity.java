/*
 * An activity base that, when its class carries @MvpBinding, builds the presenter reflectively
 * from the second generic type argument. In onCreate the presenter is created, attached to the
 * context, told onCreate, and given this activity as its view. In onDestroy it is detached and
 * destroyed. Classes without the annotation get plain BaseActivity behavior, and presenter stays
 * null.
 */
package com.galmeto.kkcommon.activity;

import android.os.Bundle;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.mvp.BasePresenter;
import com.galmeto.kkcommon.mvp.MvpBinding;
import com.galmeto.kkcommon.mvp.MvpView;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class BaseMvpActivity<V extends MvpView, P extends BasePresenter<V>> extends BaseActivity {

    protected P presenter;

    @Override
    protected BaseActivityCallback initCallback() {
        return super.initCallback();
    }

    /**
     * The annotation is read from the runtime subclass, so it must be placed on the concrete
     * activity class.
     */
    boolean isMvpAnnotated(){
        MvpBinding annotation = getClass().getAnnotation(MvpBinding.class);
        if(annotation != null) return true;
        else return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base setup finishes before the presenter exists.
        super.onCreate(savedInstanceState);
        if(isMvpAnnotated()) {
            // the presenter class is the second type argument of the subclass
            Type superclass = getClass().getGenericSuperclass();
            // This requires the concrete class to extend BaseMvpActivity directly with concrete
            // type arguments; otherwise the cast to ParameterizedType fails. Index 0 is V and
            // index 1 is P.
            Type presenterClass = ((ParameterizedType) superclass).getActualTypeArguments()[1];
            try {
                // A Class type prints as "class " plus its name, so "class a.b.FooPresenter"
                // becomes "a.b.FooPresenter". The presenter needs an accessible no-argument
                // constructor.
                presenter = (P) Class.forName(presenterClass.toString().substring("class ".length())).newInstance();
                presenter.attachContext(this);
                presenter.onCreate();
            } catch (InstantiationException e) {
                ThrowableExtension.printStackTrace(e);
                // Wrapping the exception as unchecked makes onCreate fail outright instead of
                // leaving a half-built presenter.
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                ThrowableExtension.printStackTrace(e);
                throw new RuntimeException(e);
            } catch (ClassNotFoundException e) {
                ThrowableExtension.printStackTrace(e);
                throw new RuntimeException(e);
            }
            // Creation either succeeded above or threw, so presenter is set here.
            presenter.setView((V) (MvpView) this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The same annotation test guards teardown, so presenter is non-null here whenever
        // onCreate completed.
        if(isMvpAnnotated()){
            presenter.detachView();
            presenter.onDestroy();
        }
    }

}
