/*
 * Provides one process-wide event bus: post pushes any object to every current subscriber, and
 * toObservable filters that stream down to objects of one class.
 */
package com.lorneza.app.core;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class RxBus {
    private volatile  static RxBus sInstance;
    /**
     * Serialized so post may be called from several threads at once; as a publish subject,
     * subscribers see only events posted after they subscribe.
     */
    private final Subject<Object, Object> mBus = new SerializedSubject<>(PublishSubject.create());

    private RxBus() {

    }

    public static RxBus getInstance() {
        if (sInstance == null) {
            synchronized (RxBus.class) {
                if (sInstance == null) {
                    sInstance = new RxBus();
                }
            }
        }
        return sInstance;
    }

    public void post(Object object) {
        mBus.onNext(object);
    }

    public <T> Observable<T> toObservable(Class<T> cls) {
        return mBus.ofType(cls);
    }
}
