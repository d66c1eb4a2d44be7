/*
 * Base for presenters bound to a BaseActivity. Subclasses register each Rx subscription through
 * addDisposable so that release can cancel all of them together. After release the container is
 * null, so later addDisposable and clearDisposable calls do nothing, while a second
 * releaseDisposable throws NullPointerException. The class also supplies a string-map builder for
 * request parameters and a login check that redirects to the login screen.
 */
package cn.elnedor.bottle.presenter;

import cn.elnedor.bottle.model.UserDM;
import cn.elnedor.bottle.utils.L;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.view.BaseActivity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

public class BasePresenter {
    protected CompositeDisposable mCompositeDisposable;
    protected BaseActivity mActivity;

    public BasePresenter(BaseActivity activity) {
        this.mActivity = activity;
        mCompositeDisposable = new CompositeDisposable();
    }

    public BaseActivity getActivity() {
        return mActivity;
    }

    public void addDisposable(Disposable disposable) {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.add(disposable);
        }
    }

    /**
     * Disposes the tracked subscriptions but keeps the container usable for new ones.
     */
    public void clearDisposable() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
    }

    public void releaseDisposable() {
        mCompositeDisposable.dispose();
        mCompositeDisposable = null;
    }

    public void release() {
        L.d("release present---" + getClass().getSimpleName());
        // clearDisposable runs while the field is still set. releaseDisposable then disposes the
        // container and nulls it.
        clearDisposable();
        releaseDisposable();
    }

    protected class ParamBuilder {
        private HashMap<String, String> params;

        protected ParamBuilder() {
            params = new HashMap<>();
        }

        public ParamBuilder add(String key, String value) {
            // A repeated key overwrites the earlier value. get returns the live map, not a copy.
            params.put(key, value);
            return this;
        }

        public ParamBuilder add(Map<? extends String, ? extends String> m) {
            params.putAll(m);
            return this;
        }

        public HashMap<String, String> get() {
            return params;
        }
    }

    /**
     * Returns false and opens the login screen when the user is not logged in, so callers just
     * return.
     */
    protected boolean checkLogin(){
        boolean isLogin= UserDM.getInstance().isLogin();
        if(!isLogin){
            UIJumper.go2Login(mActivity);
        }
        return isLogin;
    }
}
