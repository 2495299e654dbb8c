package com.caltarex.jstandard.managers;

import com.caltarex.jstandard.beans.content.ContentRequest;
import com.caltarex.jstandard.event.ContentRequestListener;

/**
 * Content queries. The answer arrives on the listener passed to the call, matched by the request's
 * turnaround.
 */
public interface ContentManager extends ResourceManager {

    void request(ContentRequest contentRequest, ContentRequestListener contentRequestListener);
}
