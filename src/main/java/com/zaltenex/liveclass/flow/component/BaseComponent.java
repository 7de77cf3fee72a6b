/*
 * Base lifecycle for components. attach stores the service getter and calls onInit. destroy emits
 * once on a destroy subject, completes it, clears the getter and calls onRelease. Subclasses pass
 * getDestroyObservable to takeUntil so their subscriptions end, and they reach services and course
 * ids through getService.
 */
package com.zaltenex.liveclass.flow.component;

import com.zaltenex.liveclass.flow.ServiceType;
import com.zaltenex.liveclass.flow.service.IServiceGetter;
import com.zaltenex.liveclass.flow.service.course.CourseService;

import rx.Observable;
import rx.subjects.PublishSubject;

public abstract class BaseComponent implements IComponent {

    private IServiceGetter serviceGetter;

    private PublishSubject<String> destroySubject = PublishSubject.create();

    @Override
    public final void attach(IServiceGetter serviceGetter) {
        this.serviceGetter = serviceGetter;
        onInit();
    }

    @Override
    public final void destroy() {
        // Emitting before completing ends every takeUntil subscription built on this subject.
        destroySubject.onNext("destroy");
        destroySubject.onCompleted();
        serviceGetter = null;
        onRelease();
    }

    // -----------------------------------------------------------------------

    protected Observable<String> getDestroyObservable() {
        return destroySubject.asObservable();
    }

    // -----------------------------------------------------------------------
    protected abstract void onInit();

    protected abstract void onRelease();

    // -----------------------------------------------------------------------

    public final Object getService(ServiceType serviceType) {
        // serviceGetter is null before attach and after destroy, so a call then throws
        // NullPointerException.
        return serviceGetter.getService(serviceType);
    }

    protected long getMyUid() {
        return ((CourseService)getService(ServiceType.Course)).getMyUid();
    }

    protected long getClassId() {
        return ((CourseService)getService(ServiceType.Course)).getSid();
    }

    protected long getLessonId() {
        return ((CourseService)getService(ServiceType.Course)).getSsid();
    }

    // -----------------------------------------------------------------------
    protected int getClassIdInt() {
        // The narrowing cast keeps only the low 32 bits, so an id above Integer.MAX_VALUE becomes
        // a different, possibly negative int.
        return (int)getClassId();
    }

    protected int getLessonIdInt() {
        return (int)getLessonId();
    }
}
