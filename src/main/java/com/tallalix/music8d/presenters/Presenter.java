/*
 * Sits between views and the REST server. Each setPresenter picks one PresenterEnums call, runs it
 * on RxJava's io scheduler and hands the result back on the main thread through the IData view.
 * All Presenter instances share one lazily built Retrofit interface, and each instance serves only
 * the view it was built with.
 */
package com.tallalix.music8d.presenters;

import com.tallalix.music8d.interfaces.IData;
import com.tallalix.music8d.network.RetrofitInterface;
import com.tallalix.music8d.utils.Constants;
import com.tallalix.music8d.utils.PresenterEnums;

import java.io.IOException;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Sends one server call per setPresenter and reports it to the view: showProgress first, then
 * hideProgress followed by displayData with the raw body, or by displayError on a failure.
 */
public class Presenter {

    /**
     * Built once for the whole process under the class lock. No converter factory is added, so
     * every call yields the raw ResponseBody that displayData receives as text.
     */
    private static RetrofitInterface retrofitInterface;
    private IData view;

    public Presenter(IData view) {
        this.view = view;
    }

    private static synchronized RetrofitInterface getRetrofitInterface() {
        if (retrofitInterface == null) {
            retrofitInterface = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(RetrofitInterface.class);
        }
        return retrofitInterface;
    }

    /**
     * params are the call's values in the order its PresenterEnums constant lists them.
     */
    public void setPresenter(PresenterEnums presenterEnums, String... params) {
        view.showProgress();
        presenterEnums.call(getRetrofitInterface(), params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // hideProgress goes first: views such as RequestsFragment reset their
                        // progress state in displayData.
                        view.hideProgress();
                        try {
                            // string() reads the whole body into memory. A read failure at this
                            // point is reported as the generic error, not as no-internet.
                            view.displayData(responseBody.string());
                        } catch (IOException e) {
                            view.displayError(Constants.SOMETHING_WENT_WRONG);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        view.hideProgress();
                        // IOException covers failed connections and timeouts, so it shows the
                        // no-internet text. Anything else, such as Retrofit's HttpException for a
                        // non-2xx reply, shows the generic one.
                        view.displayError(e instanceof IOException ? Constants.NO_INTERNET_MESSAGE : Constants.SOMETHING_WENT_WRONG);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
