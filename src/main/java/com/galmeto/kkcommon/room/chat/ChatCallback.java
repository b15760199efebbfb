/*
 * Defines the binding contract for a chat item of type T: onBind fills the view and onClear
 * empties it. The nested interfaces mark which data an item carries, such as a user, a label with
 * a count, or a user pair. The file also holds shared colors and three helpers. TextTruncator
 * shortens text by display width. DelegatingListener forwards every ItemListener event to another
 * listener. AvatarLoader chooses a default avatar image from a user's flags.
 */
package com.galmeto.kkcommon.room.chat;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResUtil;

public interface ChatCallback<T> {
    /**
     * Parsed once, when the interface is initialised.
     */
    int COLOR_MINT = Color.parseColor("#55ffd8");
    int COLOR_ORANGE = Color.parseColor("#ff5317");
    int COLOR_AMBER = Color.parseColor("#D3870B");
    int COLOR_PINK = Color.parseColor("#ff0084");

    void onBind(T item);

    void onClear();

    /**
     * Empty marker interface: code tests for it by type and reads nothing from it.
     */
    interface ChatItem {
    }

    interface Listenable {
    }

    interface ListenableItem extends Listenable {
        void attach(ItemListener l);
    }

    interface HeaderItem extends ChatItem {
    }

    interface FooterItem extends ChatItem {
    }

    interface UserItem extends ChatItem {
        UserInfo2 getUser();
    }

    interface LabelledItem extends ChatItem {
        String getLabel();

        int getCount();
    }

    /**
     * A plain mutable holder whose two public fields may each be null.
     */
    class UserPair {
        public UserInfo2 first;
        public UserInfo2 second;
    }

    interface PairItem extends ChatItem {
        UserPair getPair();
    }

    class TextTruncator {
        @NonNull
        public static String truncate(String text, int maxLen) {
            StringBuilder sb = new StringBuilder();

            int len = text.length();

            int i = 0;
            int j = 0;
            int width = 0;
            char c1;
            char c2;
            boolean truncated = false;
            while (i < len) {
                c1 = text.charAt(i);
                c2 = 0;

                if (CommonUtil.isAsciiChar(c1)) {
                    i += 1;
                    j += 1;
                } else if (CommonUtil.hasInvalidChar(c1)) {
                    i += 1;
                    width += 1;
                    if (i < len) {
                        c2 = text.charAt(i);
                        if (CommonUtil.hasInvalidChar(c2)) {
                            i += 1;
                        } else {
                            // c2 goes back to 0 when it is not consumed, so only a real pair gets
                            // appended below.
                            c2 = 0;
                        }
                    }
                } else {
                    i += 1;
                    width += 1;
                }

                // ASCII characters count as half a character
                if (j / 2.0 + width > maxLen) {
                    truncated = true;
                    break;
                }

                sb.append(c1);
                if (c2 > 0) {
                    sb.append(c2);
                }
            }

            // The "..." is not counted against maxLen.
            if (truncated) {
                sb.append("...");
                text = sb.toString();
            }

            return text;
        }
    }

    /**
     * Subclasses override only the events they want to intercept. The rest go to the delegate
     * given at construction.
     */
    abstract class DelegatingListener implements ItemListener {
        private final ItemListener delegate;

        public DelegatingListener(ItemListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onItemEvent(ChatCallback item) {
            delegate.onItemEvent(item);
        }

        @Override
        public void onUserEvent(UserInfo2 user) {
            delegate.onUserEvent(user);
        }

        @Override
        public void onIdEvent(long id) {
            delegate.onIdEvent(id);
        }
    }

    interface ItemListener {
        void onItemEvent(ChatCallback item);
        void onUserEvent(UserInfo2 user);
        void onIdEvent(long user);
    }

    class AvatarLoader {
        UserInfo2 user;

        public AvatarLoader(UserInfo2 user) {
            this.user = user;
        }

        public void setAvatar(ImageView avatar) {
            // A verified user always gets the stealth head image. Otherwise gender 1 picks the
            // men's image and any other value the women's. Each resource id is looked up by name
            // through ResUtil.
            avatar.setImageResource(user.isVerified() ? ResUtil.getDrawableId("kk_room_stealth_head") : (user.getGender() == 1 ? ResUtil.getDrawableId("kk_head_avatar_men") : ResUtil.getDrawableId("kk_head_avatar_women")));
        }
    }
}
