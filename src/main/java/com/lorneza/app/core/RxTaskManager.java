/*
 * Runs one piece of work on the I/O scheduler. The execute and executeLoader paths deliver the
 * result on the Android main thread, while executeConsumer stays in the background. Each task
 * starts from a single emitted value, the TAG string, and that string is what func, load and
 * consume receive as their argument. Tracked subscriptions live in one composite, so
 * clearSubscriptions cancels all outstanding work at once. Errors are only logged, so callers
 * never get a failure callback.
 */
package com.lorneza.app.core;

import mobi.brisatia.mobile.logging.Log;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

public class RxTaskManager {
    private static final String TAG ="RxTask";
    private CompositeSubscription subscriptions = null;

    public RxTaskManager() {
        subscriptions = new CompositeSubscription();
    }

    public void addSubscription(Subscription subscription) {
        if(subscriptions!=null){
            subscriptions.add(subscription);
        }
    }

    /**
     * In RxJava 1, removing a subscription from a composite also unsubscribes it, so this cancels
     * the task rather than just forgetting it.
     */
    public void removeSubscription(Subscription subscription) {
        if(subscriptions!=null){
            subscriptions.remove(subscription);
        }
    }

    /**
     * clear unsubscribes every held subscription, which drops results not yet delivered, but it
     * leaves the composite open so later tasks can still be added.
     */
    public void clearSubscriptions() {
        if(subscriptions!=null){
            subscriptions.clear();
        }
    }

    /**
     * The raw func gets the TAG string on an I/O thread, and its return value goes to action on
     * the main thread. If func throws, action is skipped and the error is only logged. The
     * subscription is always tracked.
     */
    public Subscription execute(Func1 func, Action1 action) {
        Subscription subscription=Observable.just(TAG)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(func)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(action, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.d(TAG,"onError:"+e.getMessage(),e);
                    }
                });
        addSubscription(subscription);
        return subscription;
    }

    /**
     * Same as the two-argument form, with tracking enabled.
     */
    public <R> Subscription executeLoader(final ResultLoader<R> loader){
        return executeLoader(true,loader);
    }
    /**
     * load runs on an I/O thread and accept gets its result on the main thread; a null result is
     * still passed on, since RxJava 1 allows null items. If load throws, accept is never called.
     * Pass false to keep the task out of the composite, so clearSubscriptions will not cancel it.
     */
    public <R> Subscription executeLoader(boolean addSubscription,final ResultLoader<R> loader){
        Subscription subscription=Observable.just(TAG)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(new Func1<String,R>() {
                    @Override
                    public R call(String param) {
                        return loader.load(param);
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<R>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG,"onError:"+e.getMessage(),e);
                    }

                    @Override
                    public void onNext(R r) {
                        loader.accept(r);
                    }
                });
        if(addSubscription){
            addSubscription(subscription);
        }
        return subscription;
    }
    public Subscription executeConsumer(final StringConsumer consumer){
        return executeConsumer(true,consumer);
    }
    /**
     * There is no observeOn here, so consume and both subscriber actions run on the I/O thread and
     * nothing comes back to the caller.
     */
    public Subscription executeConsumer(boolean addSubscription,final StringConsumer consumer){
        Subscription subscription=Observable.just(TAG)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(new Func1<String,Void>() {
                    @Override
                    public Void call(String param) {
                        consumer.consume(param);
                        // null is the only Void value, and RxJava 1 passes it on to the empty
                        // onNext action.
                        return null;
                    }
                }).doOnError(new Action1() {
                    @Override
                    public void call(Object paramThrowable) {
                        Log.d(TAG,"onError:"+((Throwable)paramThrowable).getMessage(),(Throwable)paramThrowable);
                    }
                }).subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void v) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // Already logged by doOnError.
                    }
                });
        if(addSubscription){
            addSubscription(subscription);
        }
        return subscription;
    }
    /**
     * load does the background work; accept consumes its result on the main thread.
     */
    public interface ResultLoader<R>{
        R load(String param);
        void accept(R r);
    }
    /**
     * Background-only work for executeConsumer; it receives the TAG string and returns nothing.
     */
    public interface StringConsumer{
        void consume(String param);
    }
}
