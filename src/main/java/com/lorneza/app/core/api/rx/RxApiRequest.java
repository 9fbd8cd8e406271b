/*
 * Builds Retrofit services and runs their Rx responses through a shared pipeline that ends in an
 * OnDataLoader callback. Each request is subscribed on the io scheduler, and its response is
 * turned into a parsed value or an error. Results are delivered on the main thread or on io.
 * subscriberGson takes already-typed RxApiResult objects, where code 1 means success. The
 * String-based subscriber overloads parse raw JSON with a per-call AbstractResult subclass,
 * choosing the target type from the loader's generic superclass. Subscriptions are collected in
 * one CompositeSubscription so callers can cancel them singly or all at once.
 */
package com.lorneza.app.core.api.rx;

import android.text.TextUtils;

import com.lorneza.app.R;
import com.lorneza.app.core.RxBus;
import com.lorneza.app.model.trade.OrderResult;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.parser.JsonUtils;

import org.json.JSONException;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.HttpException;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class RxApiRequest {
    private static final String TAG = "RxApiRequest";
    public static final boolean DEBUG = true;
    /**
     * Holds every subscription registered through addSubscription, so unSubscription and
     * unAllSubscription can cancel requests that are still running.
     */
    private CompositeSubscription compositeSubscription = null;

    public RxApiRequest() {
        compositeSubscription = new CompositeSubscription();
    }

    public void addSubscription(Subscription subscription) {
        if (compositeSubscription != null) {
            compositeSubscription.add(subscription);
        }
    }

    /**
     * In RxJava 1, CompositeSubscription.remove also unsubscribes the removed subscription, so
     * this cancels the request rather than only forgetting it.
     */
    public void unSubscription(Subscription subscription) {
        if (compositeSubscription != null) {
            compositeSubscription.remove(subscription);
        }
    }

    /**
     * clear unsubscribes everything but leaves the container usable, so later requests can still
     * be registered; unsubscribe would make every later add unsubscribe immediately.
     */
    public void unAllSubscription() {
        if (compositeSubscription != null) {
            compositeSubscription.clear();
        }
    }

    /*************************************************retrofit**************************************************/
    /**
     * 创建Retrofit
     */
    private Retrofit buildRetrofit(String url) {
        // This one-argument form passes isPTC as false, whereas the public api(url, clazz) passes
        // true.
        return buildRetrofit(url, false);
    }

    private Retrofit buildRetrofit(String url, boolean isPTC) {
        // A new Retrofit is built on every call. The scalars converter makes String response
        // bodies possible, which the subscriber overloads taking Observable<String> rely on. The
        // Rx adapter lets service methods return Observable, and the OkHttp client is chosen by
        // isPTC.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(ApiRetrofit.okHttpClient(isPTC))
                .build();
        return retrofit;
    }

    public <T> T api(String apiUrl, Class<T> clazz,boolean isPTC) {
        // Returns a fresh service proxy each time, so callers that want reuse must hold on to the
        // returned instance.
        Retrofit retrofit = buildRetrofit(apiUrl, isPTC);
        return retrofit.create(clazz);
    }


    public <T> T api(String apiUrl, Class<T> clazz) {
        // Defaults isPTC to true, the opposite of the private one-argument buildRetrofit.
        Retrofit retrofit = buildRetrofit(apiUrl, true);
        return retrofit.create(clazz);
    }

    /******************************************subscriber*******************************************************/
    public <T> Subscription subscriberGson(Observable<RxApiResult<T>> observable, final OnDataLoader<T> onDataLoader) {
        // onStart runs synchronously on the caller's thread, before the request is subscribed.
        if (onDataLoader != null) {
            onDataLoader.onStart();
        }

        // subscribeOn(io) moves the network call off the calling thread. flatMap turns each
        // RxApiResult into either its payload or an RxApiException.
        Subscription subscription = observable.subscribeOn(Schedulers.io())
                .flatMap(new Func1<RxApiResult<T>, Observable<T>>() {
                    @Override
                    public Observable<T> call(final RxApiResult<T> apiResult) {
                        Log.d(TAG, "response:" + apiResult);
                        return Observable.create(new Observable.OnSubscribe<T>() {
                            @Override
                            public void call(Subscriber<? super T> sub) {
                                // Only code 1 counts as success. Any other code, for example 5,
                                // becomes an RxApiException whose code is the string "5", paired
                                // with the server message.
                                if (apiResult.getCode() == 1) {
                                    sub.onNext(apiResult.getResult());
                                } else {
                                    sub.onError(new RxApiException(Integer.toString(apiResult.getCode()),apiResult.getMessage()));
                                }
                            }
                        });
                    }
                }).observeOn(AndroidSchedulers.mainThread()).doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable t) {
                        Log.d(TAG, "onError:" + t.getMessage());
                    }
                }).doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        Log.d(TAG, "onUnSubscribe");
                    }
                }).subscribe(new Subscriber<T>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // RxApiException keeps the server code. Every other throwable, such as a
                        // network failure, is reported with an empty code and the throwable's
                        // message.
                        if (e instanceof RxApiException) {
                            final RxApiException error = (RxApiException) e;
                            if (onDataLoader != null) {
                                onDataLoader.onFailure(error.getCode(), error.getMessage());
                            }
                        } else {
                            if (onDataLoader != null) {
                                onDataLoader.onFailure("", e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onNext(T t) {
                        if (onDataLoader != null) {
                            onDataLoader.onSuccess(t);
                        }
                    }
                });
        // Always registered here, unlike the String-based subscriber, where isAddSubscription
        // decides.
        addSubscription(subscription);
        return subscription;
    }

    public <T> Subscription subscriber2(Observable<String> observable, boolean mainThread,OnDataLoader<T> onDataLoader){
        // Parses with CrmApiResult instead of ApiResult, with no root node.
        return subscriber(observable,CrmApiResult.class,null,mainThread,onDataLoader,true);
    }

    public <T> Subscription subscriber2(Observable<String> observable, String root, boolean mainThread,OnDataLoader<T> onDataLoader){
        return subscriber(observable,CrmApiResult.class,root,mainThread,onDataLoader,true);
    }

    public <T> Subscription subscriber(Observable<String> observable, OnDataLoader<T> onDataLoader) {
        // Defaults are the ApiResult parser, no root node, delivery on the main thread, and
        // registration in the composite.
        return subscriber(observable, ApiResult.class, null, true, onDataLoader, true);
    }

    public <T> Subscription subscriber(Observable<String> observable, boolean mainThread, OnDataLoader<T> onDataLoader) {
        return subscriber(observable, ApiResult.class, null, mainThread, onDataLoader, true);
    }

    public <T> Subscription subscriber(Observable<String> observable, String rootNode, OnDataLoader<T> onDataLoader) {
        return subscriber(observable, ApiResult.class, rootNode, true, onDataLoader, true);
    }

    public <T> Subscription subscriber(Observable<String> observable, String rootNode, boolean mainThread, OnDataLoader<T> onDataLoader) {
        return subscriber(observable, ApiResult.class, rootNode, mainThread, onDataLoader, true);
    }

    public <T> Subscription subscriber(Observable<String> observable, String rootNode, boolean mainThread, OnDataLoader<T> onDataLoader, boolean isAddSubscription) {
        // Only this overload and the full form let the caller skip registration. In that case the
        // caller alone must unsubscribe the returned Subscription.
        return subscriber(observable, ApiResult.class, rootNode, mainThread, onDataLoader, isAddSubscription);
    }

    /**
     * Parses the raw response, reports the codes listed below as cancellation, and maps every
     * other failure to a failure code and message for the loader.
     */
    public <T> Subscription subscriber(Observable<String> observable, final Class<? extends AbstractResult> classResult, final String rootNode, final boolean mainThread, final OnDataLoader<T> onDataLoader, boolean isAddSubscription) {
        if (onDataLoader != null) {
            onDataLoader.onStart();
        }

        Subscription subscription = observable.subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<T>>() {
                    @Override
                    public Observable<T> call(final String response) {
                        Log.d(TAG, "response:" + response);
                        return Observable.create(new Observable.OnSubscribe<T>() {
                            @Override
                            public void call(Subscriber<? super T> sub) {
                                // With a null loader nothing is emitted for the response, because
                                // the target type can only be read from the loader.
                                if (onDataLoader != null) {
                                    Log.v(TAG, "GenericClass:" + onDataLoader.getClass());

                                    // For an anonymous new OnDataLoader<List<Foo>>(){}, the
                                    // generic superclass is OnDataLoader<List<Foo>>.
                                    // getGenericClass unwraps List<Foo>, then Foo, and returns
                                    // Foo.class, so lists parse into their element type.
                                    Class dstClass = getGenericClass(onDataLoader.getClass().getGenericSuperclass());
                                    Log.v(TAG, "Parser dstClass:" + dstClass);
                                    // A fresh parser is created per response, so parsed state is
                                    // never shared between requests.
                                    AbstractResult result = getNewResult(classResult);

                                    try {
                                        // handleResponse preprocesses the formatted JSON object,
                                        // and parserResult fills the object or list of dstClass,
                                        // optionally under rootNode. A JSONException is reported
                                        // with the localized API error code and text instead of
                                        // the exception's message.
                                        result.parserResult(dstClass, result.handleResponse(JsonUtils.formatJSONObject(response)), rootNode);
                                    } catch (JSONException e) {
                                        Log.e(TAG, "Parser JSONException:", e);
                                        sub.onError(new RxApiException(ApiRetrofit.getContext().getString(R.string.error_api_code), ApiRetrofit.getContext().getString(R.string.error_api_text)));
                                        return;
                                    }
                                    // The loader receives the whole parsed result before onNext,
                                    // so it can read fields beyond the payload.
                                    onDataLoader.setParserResult(result);
                                    // A single object takes precedence over a list. If neither was
                                    // parsed, success is still signalled, with null.
                                    if (result.isSuccess()) {
                                        if (result.getObject() != null) {
                                            sub.onNext((T) result.getObject());
                                        } else if (result.getList() != null) {
                                            sub.onNext((T) result.getList());
                                        } else {
                                            sub.onNext(null);
                                        }
                                    } else {
                                        // These codes bypass onError. The result is broadcast on
                                        // RxBus and the loader gets onCancel instead of onFailure.
                                        if("1001".equals(result.getCode())
                                                ||"1002".equals(result.getCode())
                                                ||"1101".equals(result.getCode())
                                                ||"1102".equals(result.getCode())
                                                ||"1107".equals(result.getCode())
                                                ||"1401".equals(result.getCode())
                                                ){
                                            Log.d("ApiRequest", "code: " + result.getCode() + ", class: " + dstClass);
                                            // For OrderResult requests, 1101 and 1102 are not
                                            // broadcast. For example, code "1101" with OrderResult
                                            // skips the post but still reaches onCancel.
                                            if (dstClass != OrderResult.class) {
                                                RxBus.getInstance().post(result);
                                            } else {
                                                if (!TextUtils.equals("1101", result.getCode())
                                                        && !TextUtils.equals("1102", result.getCode())) {
                                                    RxBus.getInstance().post(result);
                                                }
                                            }
                                            // This call runs on the io thread inside the parsing
                                            // step, not on the observeOn scheduler. Nothing is
                                            // emitted afterwards, so onSuccess and onFailure are
                                            // not called for this response.
                                            if (onDataLoader != null) {
                                                onDataLoader.onCancel(result.getCode(), result.getMessage());
                                            }
                                        }else{
                                            sub.onError(new RxApiException(result.getCode(), result.getMessage()));
                                        }
                                    }
                                }
                            }
                        });
                    }
                })
                .observeOn(mainThread ? AndroidSchedulers.mainThread() : Schedulers.io())
                .doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        Log.d(TAG, "onUnSubscribe");
                        // Fires whenever the chain is unsubscribed, for example through
                        // unSubscription or unAllSubscription, and reports it as cancellation with
                        // code "-1".
                        if (onDataLoader != null) {
                            onDataLoader.onCancel("-1", "onUnSubscribe");
                        }
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable t) {
                        Log.d(TAG, "onError:" + t.getMessage());
                    }
                })
                .subscribe(new Subscriber<T>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Exceptions thrown by the loader's onFailure or by resource lookups are
                        // logged here instead of propagating out of onError.
                        try {
                            // UnknownHostException, SocketTimeoutException, SocketException and
                            // SSLHandshakeException are all IOException subclasses. They must be
                            // tested before the IOException branch, or they would all be reported
                            // as plain IO errors.
                            if (e instanceof UnknownHostException) {
                                if (onDataLoader != null) {
                                    onDataLoader.onFailure(getString(R.string.error_network_code), getMessage(R.string.error_network_code, R.string.error_network_text));
                                }
                            } else if (e instanceof SocketTimeoutException) {
                                if (onDataLoader != null) {
                                    onDataLoader.onFailure(getString(R.string.error_socket_time_out_code), getMessage(R.string.error_socket_time_out_code, R.string.error_socket_time_out_text));
                                }
                            } else if (e instanceof SocketException) {
                                if (onDataLoader != null) {
                                    onDataLoader.onFailure(getString(R.string.error_socket_code), getMessage(R.string.error_socket_code, R.string.error_socket_text));
                                }
                            } else if (e instanceof SSLHandshakeException) {
                                if (onDataLoader != null) {
                                    onDataLoader.onFailure(getString(R.string.error_ssl_shake_hand_code), getMessage(R.string.error_ssl_shake_hand_code, R.string.error_ssl_shake_hand_text));
                                }
                            } else if (e instanceof IOException) {
                                if (onDataLoader != null) {
                                    onDataLoader.onFailure(getString(R.string.error_io_code), getMessage(R.string.error_io_code, R.string.error_io_text));
                                }
                            } else if (e instanceof HttpException) {
                                final HttpException error = (HttpException) e;
                                Log.e(TAG, "onError HttpException:" + error.code() + "," + error.getMessage());
                                if (onDataLoader != null) {
                                    onDataLoader.onFailure(getString(R.string.error_network_code), getMessage(R.string.error_network_code, R.string.error_network_text));
                                }
                            } else if (e instanceof RxApiException) {
                                final RxApiException error = (RxApiException) e;
                                if (onDataLoader != null) {
                                    onDataLoader.onFailure(error.getCode(), error.getMessage());
                                }
                            } else {
                                // Unrecognised throwables have no code, so an empty string is
                                // passed along with the throwable's toString.
                                if (onDataLoader != null) {
                                    onDataLoader.onFailure("", e.toString());
                                }
                            }
                        } catch (Exception e1) {
                            Log.e(TAG, "onError Exception:", e1);
                        }
                    }

                    @Override
                    public void onNext(T t) {
                        if (onDataLoader != null) {
                            onDataLoader.onSuccess(t);
                        }
                    }
                });
        // When registration is skipped, unAllSubscription will not cancel this request.
        if (isAddSubscription) {
            addSubscription(subscription);
        }
        return subscription;
    }

    /**
     * The code argument is ignored; only the text resource is looked up.
     */
    private static String getMessage(int code, int text) {
        return ApiRetrofit.getContext().getString(text);
    }


    private static String getString(int code) {
        return ApiRetrofit.getContext().getString(code);
    }

    /**
     * Follows the first type argument recursively until it reaches a plain type, so Map<K, V>
     * yields K's class. A wildcard or type variable at the end fails the cast with
     * ClassCastException.
     */
    private Class<?> getGenericClass(Type type) {
        if (type instanceof ParameterizedType) {
            return getGenericClass(((ParameterizedType) type).getActualTypeArguments()[0]);
        } else {
            return (Class<?>) type;
        }
    }

    //创建结果解析对象
    protected <T, E> AbstractResult<T, E> getNewResult(final Class<? extends AbstractResult> classResult) {
        // Rejects null and the abstract base class, so callers must pass a concrete parser such as
        // ApiResult or CrmApiResult.
        if (classResult == null || classResult == AbstractResult.class) {
            throw new IllegalArgumentException("must be setResultClass");
        }
        AbstractResult result = null;
        try {
            // newInstance needs an accessible no-argument constructor. If it fails, the error is
            // logged and null is returned.
            result = classResult.newInstance();
        } catch (InstantiationException e) {
            Log.e(TAG, "getNewResult InstantiationException", e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "getNewResult IllegalAccessException", e);
        }
        return result;
    }


}
