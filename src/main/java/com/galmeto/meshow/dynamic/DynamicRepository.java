/*
 * Serves topic string lists by topic id from a synchronized in-memory LruCache, built with 50 and
 * held by a lazily created singleton. loadTopics calls back synchronously on a cache hit. On a
 * miss it submits a FansRequest for positive ids, or a SnsPairRequest otherwise, and only a
 * successful parse is cached and passed to the callback.
 */
package com.galmeto.meshow.dynamic;

import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.util.cache.LruCache;
import com.galmeto.meshow.room.sns.httpparser.TopicCommentListParser;
import com.galmeto.meshow.room.sns.request.FansRequest;
import com.galmeto.meshow.room.sns.request.SnsPairRequest;

import java.util.List;

/**
 *  动态的仓库，缓存话题查询的结果
 */


public class DynamicRepository {

    /**
     * 话题列表加载回调
     */
    public interface ListCallback{
        void onLoaded(List<String> images);
    }

    private static DynamicRepository instance;

    /**
     * 用来创建动态Repository
     */
    static class RepositoryFactory{
        DynamicRepository create(){
            return new DynamicRepository();
        }
    }

    /**
     * The instance is created on the first call and reused after that.
     */
    public static DynamicRepository getInstance(){
        if(null == instance){
            instance = new RepositoryFactory().create();
        }
        return instance;
    }

    /**
     * 内存缓存，存储查询的话题
     */
    LruCache<Long,List<String>> cache;


    private DynamicRepository(){
        cache = new LruCache<>(50);
    }


    /**
     * 加载话题列表
     */
    public void loadTopics(final long topicId,final ListCallback callback){
        // A null result counts as a miss and leads to a network request.
        List<String> result = getCached(topicId);
        if(null == result){
            ResultCallback<TopicCommentListParser> listCallback = new ResultCallback<TopicCommentListParser>() {
                @Override
                public void onResult(TopicCommentListParser parser) throws Exception {
                    // A failed parse neither caches anything nor calls the callback, so the caller
                    // gets no reply at all.
                    if(parser.isSuccess()){
                        putCache(topicId,parser.comments);
                        if(null != callback){
                            callback.onLoaded(parser.comments);
                        }
                    }
                }
            };
            // A positive id queries that topic; 0 or a negative id submits SnsPairRequest(0, 20),
            // and its result is still cached under the id that was passed in.
            if(topicId>0){
                TaskRegistry.getInstance().submit(new FansRequest(topicId,listCallback));
            }else{
                TaskRegistry.getInstance().submit(new SnsPairRequest(0,20,listCallback));
            }
        }else{
            if(null != callback){
                // A cached list is handed back directly on the caller's thread.
                callback.onLoaded(result);
            }
        }
    }

    /**
     * Cache reads from loadTopics and writes from the result callback are serialized on this
     * instance.
     */
    private synchronized void putCache(Long key,List<String> value){
        cache.put(key,value);
    }

    private synchronized List<String> getCached(Long key){
        return cache.get(key);
    }


}
