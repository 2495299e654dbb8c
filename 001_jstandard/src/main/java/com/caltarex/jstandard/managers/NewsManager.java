package com.caltarex.jstandard.managers;

import com.caltarex.jstandard.beans.news.NewsRequest;
import com.caltarex.jstandard.beans.news.StoryRequest;
import com.caltarex.jstandard.event.NewsListener;
import com.caltarex.jstandard.event.NewsRequestListener;
import com.caltarex.jstandard.exception.ResourceManagerException;

/**
 * News headlines (one-time searches and subscriptions) and stories. Requests are keyed by their
 * turnaround; each method throws when the request, listener or turnaround is null.
 */
public interface NewsManager extends ResourceManager {

    void request(NewsRequest newsRequest, NewsRequestListener newsRequestListener) throws ResourceManagerException;

    void subscribe(NewsRequest newsRequest, NewsListener newsListener) throws ResourceManagerException;

    void unsubscribe(Long turnAround, NewsListener newsListener) throws ResourceManagerException;

    void getStory(StoryRequest storyRequest, NewsRequestListener newsRequestListener) throws ResourceManagerException;
}
