/*
 * Shows user-entry notices one at a time from a background queue thread, and hands all view work
 * to a handler on the main looper. The consumer loop takes the head entry, posts a show message
 * and blocks on a lock. Only when the hide animation ends and wakes it is the entry removed from
 * the queue. While an entry is shown, checks every 500 ms hide it early when another entry waits,
 * or after 4 s regardless. Entries of level none skip the queue and are only shown directly when
 * the queue is empty.
 */
package com.galmeto.meshow.room.widget;

import android.animation.Animator;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galmeto.bangim.frame.util.ImLogger;
import android.animation.AnimatorListenerAdapter;
import com.galmeto.kkcommon.util.QueueThread;
import com.galmeto.meshow.room.chat.UserInEnterBinder;

public class UserInQueue extends QueueThread
{
    /**
     * true from the show message until the hide animation ends; lastCheckTime marks the end of the
     * show animation and is the base for hide timing.
     */
    private boolean       showing;
    private long          lastCheckTime;
    private UserInEnterBinder currentMessage;


    /**
     * Links the layout back to this queue and starts the consumer thread at once.
     */
    public UserInQueue(UserInLayout manager)
    {
        layout = manager;
        layout.setManager(this);
        start();
    }

    UserInLayout layout;

    @Override
    public void doAction(Object message)
    {
        showMessage((UserInEnterBinder) message);
    }


    /**
     * what 0 is the periodic hide check, 1 starts showing currentMessage and 2 starts the hide;
     * all of them run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0:
                    // Example: with another entry waiting, checks run about 500, 1000, 1500 and
                    // 2000 ms after the show animation, and the first elapsed value above 1500
                    // starts the hide. An own entry (isMine) or a lone one waits until elapsed
                    // passes 4000. queue.size() > 1 means a next entry exists, because the shown
                    // entry stays at index 0 until its hide completes.
                    ImLogger.debug("asmith","userin high checkTimeUp =" + (System.currentTimeMillis() - lastCheckTime));
                    // 大于1.5秒并且队列里有下一个未消费的就开始消失动画
                    if ((System.currentTimeMillis() - lastCheckTime) > 1500 && queue.size() > 1
                            && !currentMessage.isMine)
                    {
                        sendEmptyMessage(2);
                    }
                    // 超过4秒直接消失
                    else if (System.currentTimeMillis() - lastCheckTime > 4000)
                    {
                        sendEmptyMessage(2);
                    }
                    else
                    {
                        sendEmptyMessageDelayed(0, 500);
                    }
                    break;
                case 1:
                    // 开始显示动画
                    showing = true;
                    layout.showMessageWithListener(currentMessage, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            lastCheckTime = System.currentTimeMillis();
                            ImLogger.debug("asmith","userin high  showAni =");
                            // 显示动画结束后开始定时检查是否该消失
                            handler.sendEmptyMessageDelayed(0, 500);
                            // The listener removes itself so it only fires for this one show.
                            layout.removeShowListener(this);
                        }
                    });
                    break;
                case 2:
                    // 开始消失动画
                    ImLogger.debug("asmith","userin high  hide =" + ((System.currentTimeMillis() - lastCheckTime) % 10000L));
                    layout.hideWithFade(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            // 消失动画结束
                            showing = false;
                            // Waking the lock releases the consumer thread blocked in showMessage,
                            // so it removes this entry and takes the next.
                            wakeWaiters();
                            layout.removeHideListener(this);
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Drops pending handler work, clears running and wakes a blocked consumer so its loop sees
     * running is false and exits.
     */
    @Override
    public void release()
    {
        handler.removeCallbacksAndMessages(null);
        running = false;
        wakeWaiters();
        super.release();
    }


    /**
     * Runs on the consumer thread and blocks until wakeWaiters, so each entry stays at the queue
     * head for its whole display.
     */
    public void showMessage(UserInEnterBinder message)
    {
        currentMessage = message;
        handler.sendEmptyMessage(1);
        waitForUnlock();
    }

    Object lock = new Object();

    /**
     * An interrupt ends the wait early and is only printed, so the loop moves on.
     */
    public void waitForUnlock()
    {
        synchronized (lock)
        {
            try
            {
                lock.wait();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    public void wakeWaiters()
    {
        synchronized (lock)
        {
            try
            {
                lock.notifyAll();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }


    /**
     * Size is checked again after waiting, since the wait can return with the queue still empty;
     * removal only happens after doAction returns.
     */
    @Override
    public void run()
    {
        while (running)
        {
            // 如果会话大小为0，等待新会话加入
            if (queue.size() == 0)
            {
                waitForMessage();
            }
            if (queue.size() != 0)
            {
                doAction(queue.get(0));
                if (queue.size() > 0)
                {
                    queue.remove(0);
                }
            }
        }
    }

    public void addMessage(UserInEnterBinder message)
    {
        ImLogger.debug("asmith","userin addmessage lv=" + message.userLevel.level + " size=" + queue.size() + " isShowing=" + showing + " LAYOUT.SHOWING=" + layout.isShownState());

        // A none-level entry is shown at once, without queueing or hide timing, when nothing
        // waits; otherwise it is not shown.
        if (message.userLevel == UserInEnterBinder.UserInLevel.none)
        {
            if (queue.isEmpty())
                layout.showMessage(message);
        }
        else
        {
            synchronized (this)
            {
                post(message);

                // 布局未显示且队列非空时通知消费线程
                if (!layout.isShown() && queue.size() >= 1)
                {
                    notifyConsumer();
                }
            }
        }
    }

    /**
     * Reports whether entries are waiting and, if so, also wakes the consumer.
     */
    public boolean hasPending()
    {
        boolean result = false;
        if (queue.size() > 0)
        {

            notifyConsumer();
            result = true;
        }
        return result;
    }
}
