package com.zaltenex.liveclass.flow.service;

import com.zaltenex.liveclass.flow.ServiceType;

/**
 * Gives components the service of a type; the caller casts it to the matching service class.
 */
public interface IServiceGetter {

    Object getService(ServiceType serviceType);
}
