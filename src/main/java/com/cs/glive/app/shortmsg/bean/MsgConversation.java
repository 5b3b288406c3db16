/*
 * Wraps one entry of the message list: a TIM conversation with its last message and ChatBean, or a
 * fixed entry chosen by type. Type 1 reads the SYSTEM messages in MessageManager and type 4 reads
 * its ACTIVITY messages. Types 2 and 3, and any other value, use fields set from outside, and type
 * 3 also reads the conversation's draft. Title, icon, content, sort time and unread count all
 * switch on type, which defaults to 0 and so takes the default branch until setType is called.
 * compareTo groups types 1 and 4 by type and orders the other entries by sort time, newest first.
 */
package com.cs.glive.app.shortmsg.bean;

import android.text.Html;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.live.bean.BaseMessageBean;
import com.cs.glive.app.shortmsg.ui.MsgActivity;
import com.cs.glive.manager.MessageManager;
import com.cs.glive.utils.MessageFormatter;
import com.tencent.TIMConversation;
import com.tencent.TIMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MsgConversation implements Comparable{
    protected ChatBean chatBean;
    protected TIMConversation conversation;

    private TIMMessage lastMessage;

    private String summary;
    private int type;

    /**
     * Sort time returned for type 2 and for any type without its own case.
     */
    private long fixedTime;
    /**
     * Holds the String from setIcon. getIcon returns it for type 3 and for unknown types, but
     * returns an Integer drawable id for types 1, 2 and 4, so callers must handle both.
     */
    private Object icon;
    private String defaultTitle;
    private String defaultContent;

    // types that are always ordered by type instead of by time
    private List<Integer> validTypes = new ArrayList<>();
    {
        validTypes.add(1);
        validTypes.add(4);
    }

    private Comparator<BaseMessageBean> messageComparator = new Comparator<BaseMessageBean>() {
        @Override
        public int compare(BaseMessageBean o1, BaseMessageBean o2) {
            // Sorts ascending by timestamp, so after sorting the newest message is last.
            return o1.getTimestamp() - o2.getTimestamp() >= 0 ? 1 : -1;
        }
    };

    public MsgConversation(ChatBean chatBean, TIMConversation conversation, TIMMessage timMessage) {
        this.chatBean = chatBean;
        this.conversation = conversation;
        this.lastMessage = timMessage;
    }

    public ChatBean getChatBean() {
        return chatBean;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public Object getIcon() {
        switch (type) {
            case 1:
                return R.drawable.ic_notify_golive;
            case 2:
                return R.drawable.ic_notify_strangers;
            case 3:
                return icon;
            case 4:
                return R.drawable.ic_notify_event;
            default:
                return icon;

        }
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTitle() {
        switch (type) {
            case 1:
                return LiveApplication.getInstance().getResources().getString(R.string.app_name);
            case 2:
                return LiveApplication.getInstance().getResources().getString(R.string.strangers_message);
            case 3:
                return defaultTitle;
            case 4:
                return LiveApplication.getInstance().getResources().getString(R.string.item_events_message);
            default:
                return defaultTitle;
        }
    }

    public void setDefaultTitle(String defaultTitle) {
        this.defaultTitle = defaultTitle;
    }

    public String getContent() {
        switch (type) {
            case 1:
                // Html.fromHtml(...).toString() strips the markup and leaves plain text for the
                // list row.
                return Html.fromHtml(getSystemSummary()).toString();
            case 2:
                return defaultContent;
            case 3:
                // Type 3 shows the ChatBean's param text, so chatBean must be non-null for this
                // type.
                return chatBean.getParam();
            case 4:
                return Html.fromHtml(getActivitySummary()).toString();
            default:
                return defaultContent;
        }
    }

    private String getSystemSummary(){
        List<BaseMessageBean> systemBeans = MessageManager.getInstance().getMessagesByType("SYSTEM");
        if (systemBeans != null) {
            Collections.sort(systemBeans, messageComparator);
        }

        // The TIMMessage timestamp is multiplied by 1000 so it can be compared with
        // BaseMessageBean timestamps, which getSortTime divides by 1000 instead; with no last
        // message, the time counts as 0.
        long time =  lastMessage != null ? lastMessage.timestamp() * 1000 : 0;
        if (systemBeans != null && systemBeans.size() > 0) {
            BaseMessageBean messageBean = systemBeans.get(systemBeans.size() - 1);
            // Example: a last message at 1000 gives 1000000, so a newest system message at 1000500
            // is later and its formatted content is shown, while one at 999000 falls back to the
            // ChatBean param.
            boolean newSystemMessage = messageBean.getTimestamp() - time > 0;
            if (newSystemMessage) {
                return MessageFormatter.format(messageBean.getContent(), messageBean);
            } else {
                if (chatBean != null) {
                    return chatBean.getParam();
                }
            }
        } else {
            if (chatBean != null) {
                return chatBean.getParam();
            }
        }
        // An empty string when there is no newer system message to show and no ChatBean.
        return "";
    }

    private String getActivitySummary(){
        List<BaseMessageBean> activityBeans = MessageManager.getInstance().getMessagesByType("ACTIVITY");
        if (activityBeans != null && activityBeans.size() > 0) {
            // Takes the last element in the order MessageManager returns it, without sorting.
            BaseMessageBean messageBean = activityBeans.get(activityBeans.size() - 1);
            return MessageFormatter.format(messageBean.getContent(), messageBean);
        } else {
            // With no activity messages, shows the fixed no-new-event string.
            return LiveApplication.getInstance().getResources().getString(R.string.no_have_new_event);
        }
    }
    public long getSortTime() {
        List<BaseMessageBean> list;
        long time;
        switch (type) {
            case 1:
                list = MessageManager.getInstance().getMessagesByType("SYSTEM");
                time = 0;
                // The type 1 sort time is the later of the newest SYSTEM message (divided by 1000)
                // and the last TIM message, with ties going to the system message; a null list, or
                // no messages of either kind, gives 0.
                if (list != null) {
                    Collections.sort(list, messageComparator);
                    if ( list.size() > 0 && lastMessage != null) {
                        // Example: a newest system message at 2000000 becomes 2000; a last message
                        // at 2001 is later and wins, while one at 2000 does not.
                        time = list.get(list.size() - 1).getTimestamp() / 1000;
                        boolean newSystemMessage = lastMessage.timestamp() - time > 0;
                        if (newSystemMessage) {
                            time = lastMessage.timestamp();
                        }
                    } else if (list.size() > 0 && lastMessage == null) {
                        time = list.get(list.size() - 1).getTimestamp() / 1000;
                    } else if (list.size() <= 0 && lastMessage != null) {
                        time = lastMessage.timestamp();
                    }
                }
                return time;
            case 2:
                return fixedTime;
            case 3:
                return getDraftTime();
            case 4:
                time = 0;
                list = MessageManager.getInstance().getMessagesByType("ACTIVITY");
                // Type 4 uses the newest ACTIVITY message time divided by 1000, or 0 when there
                // are none.
                if (list != null && list.size() > 0) {
                    Collections.sort(list, messageComparator);
                    int size = list.size();
                    return list.get(size - 1).getTimestamp() / 1000;
                }
                return time;

        }
        // Any type without its own case falls back to fixedTime.
        return fixedTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getDraftTime(){
        // Returns the later of the draft time and the last message time, with ties going to the
        // message, and 0 when there is neither; the conversation must be non-null.
        if(conversation.hasDraft()){
            if(lastMessage != null && lastMessage.timestamp() >= conversation.getDraft().getTimestamp()) {
                return lastMessage.timestamp();
            }

            return conversation.getDraft().getTimestamp();
        } else {
            if(lastMessage == null){
                return 0;
            } else {
                return lastMessage.timestamp();
            }
        }
    }

    public long getUnreadCount(){
        int unreadCount = 0;
        // Type 4 returns only the ACTIVITY unread count and ignores the conversation. Type 1 adds
        // the SYSTEM unread count to the conversation's count. Other types use only the
        // conversation's count, or 0 when there is no conversation.
        if (type == 4) {
            List<BaseMessageBean> list = MessageManager.getInstance().getMessagesByType("ACTIVITY");
            return MsgActivity.countUnread(list);
        } else if (type == 1) {
            List<BaseMessageBean> list = MessageManager.getInstance().getMessagesByType("SYSTEM");
            unreadCount = MsgActivity.countUnread(list);
        }
        if (conversation == null) {
            return unreadCount;
        } else {
            return unreadCount + conversation.getUnreadMessageNum();
        }

    }

    private boolean isValidType(int type) {
        return validTypes.contains(type);
    }

    @Override
    public int compareTo(Object another) {
        // Comparing with anything other than a MsgConversation throws ClassCastException.
        if (!(another instanceof MsgConversation)) {
            throw new ClassCastException();
        }
        int compareType = ((MsgConversation)another).getType();
        // Two list types order by type ascending, so 1 comes before 4. Two other types order by
        // sort time, newer first: with sort times 500 here and 700 there, 700 - 500 > 0 returns 1,
        // so this entry goes after.
        if (isValidType(compareType) && isValidType(type)) {
            return type - compareType > 0 ? 1 : -1;
        } else if (!isValidType(compareType) && !isValidType(type)) {
            long different = ((MsgConversation)another).getSortTime() - getSortTime();
            if (different > 0) {
                return 1;
            } else if (different < 0) {
                return -1;
            } else {
                return 0;
            }
        } else {
            // When exactly one side is a list type, the result is 1, whichever side that is.
            return 1;
        }
    }
}
