/*
 * In-process event bus over one static RxJava PublishSubject: post pushes any object to current
 * subscribers, and observe narrows that stream to one class.
 */
package unnamed;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

/**
 * 事件总线
 */
public final class EventBus {
    private static PublishSubject<Object> subject = PublishSubject.create();

    private static BehaviorSubject<Object> stickySubject = BehaviorSubject.create();

    /**
     * 监听指定类型的事件流
     *
     * @return 只包含该类型事件的事件流
     */
    public static <T> Observable<T> observe(Class<T> clazz) {
        // ofType also lets subclasses of clazz through, and a subscriber only sees events posted
        // after it subscribes.
        return EventBus.subject.ofType(clazz);
    }

    /**
     * 发布一个事件
     *
     * @param event 事件实体
     */
    public static void post(Object event) {
        EventBus.subject.onNext(event);
    }
}
