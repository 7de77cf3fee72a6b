/*
 * Lifecycle contract: attach supplies the service getter, and destroy ends the component.
 */
package com.zaltenex.liveclass.flow.component;

import com.zaltenex.liveclass.flow.service.IServiceGetter;

public interface IComponent {

    void attach(IServiceGetter serviceGetter);

    void destroy();
}
