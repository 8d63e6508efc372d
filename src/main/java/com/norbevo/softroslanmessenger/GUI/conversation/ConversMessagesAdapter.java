/*
 * Backs a RecyclerView that shows one conversation's messages, loaded page by page through a
 * ThumbnailLoader and stacked from the bottom. A LiveData message count from the chat repository
 * drives the row count. The first change builds the loader and inserts every row once the newest
 * message has loaded. Later changes either add rows at the end or, at zero, remove them all. Each
 * row's view type comes from its loaded message (text or file, own or other side), and a position
 * that has not loaded yet gets a placeholder type until its message arrives. Holders bind
 * asynchronously, guarded by the position they were last bound to, and long-pressing a card opens
 * a share, copy and delete menu, while file rows show buttons that follow the transfer status.
 */
package com.norbevo.softroslanmessenger.GUI.conversation;

import androidx.core.app.ShareCompat;
import androidx.core.view.MenuProvider;

import loading.ThumbnailLoader;

import app.data.BaseMessage;
import dates.DateHelper;
import app.download.FileTransfer;
import app.filetransfer.FileRecord;
import app.message.MessageEntity;

import core.AppContainer;

import res.Bools;
import res.DrawableIds;
import res.IdRes;
import res.LayoutIds;
import res.ResString;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.norbevo.softroslanmessenger.GUI.IncomingFilesList.IncomingFilesFragment;
import com.norbevo.softroslanmessenger.Network.FileTransferConfirmation;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Adapter for one conversation's messages. Messages are fetched lazily through messageLoader,
 * and loadedCount is the item count reported to the list. The loader is always created before
 * loadedCount first becomes non-zero.
 */
public class ConversMessagesAdapter extends RecyclerView.Adapter implements MenuProvider {

    /**
     * Card checked by the last context menu; being static, it is shared by every adapter instance,
     * and onMenuClosed unchecks and clears it.
     */
    static MaterialCardView selectedCard;

    /**
     * Original start and end margins of an other-side card, read from the first card set up while
     * savedMarginEnd is still 0 and reused by every holder of every adapter, since both fields are
     * static.
     */
    static int savedMarginStart;
    static int savedMarginEnd;
    /**
     * Null until the first count change; getItemViewType and bindHolder only run while
     * getItemCount is above zero, so they rely on it existing by then.
     */
    ThumbnailLoader messageLoader = null;
    RecyclerView recyclerView;
    String conversationKey;
    boolean showSender;
    Fragment fragment;
    /**
     * Row count returned by getItemCount; each change here is followed, directly or through a
     * post, by a matching insert or remove notification.
     */
    int loadedCount = 0;
    /**
     * No loaded message maps to 0, because every loaded type has one content flag and one side
     * flag set.
     */
    int placeholderType = 0;
    /**
     * Bit flags combined into a view type, one side flag plus one content flag: a text message
     * from the other side is 0x4 | 0x2 = 6, and an own file message is 0x8 | 0x1 = 9.
     */
    int ownFlag = 0x1;
    int otherFlag = 0x2;
    int textFlag = 0x4;
    int fileFlag = 0x8;

    public static class CustomLinearLayoutManager extends LinearLayoutManager {
        public CustomLinearLayoutManager(Context context) {
            super(context);
            // Stacking from the end keeps a short conversation pinned to the bottom of the list,
            // next to the newest message.
            this.setStackFromEnd(true);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            // Returning false turns off RecyclerView's predictive item animations for this list.
            return false;
        }
    }

    /**
     * Registers the adapter as a menu provider of the fragment's activity, installs the
     * bottom-stacked layout manager and starts observing the message count.
     */
    public ConversMessagesAdapter(Fragment fragment, RecyclerView recyclerView, String conversationKey, boolean showSender) {
        this.recyclerView = recyclerView;
        fragment.requireActivity().addMenuProvider(this);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(fragment.getContext()));
        this.fragment = fragment;
        this.conversationKey = conversationKey;
        this.showSender = showSender;

        // The observer is tied to the fragment's lifecycle, so counts arrive only while it is at
        // least started, and observing ends once it is destroyed.
        AppContainer.getInstance().chatRepository.observeMessageCount(conversationKey)
                .observe(fragment, count -> onCountChanged(fragment, conversationKey, recyclerView, (Integer) count));
    }

    /**
     * Fetches one page for the loader; the third argument is the last index, offset + limit - 1,
     * so offset 200 with limit 100 asks for 200 to 299.
     */
    public static List loadMessages(String conversationKey, Integer offset, Integer limit) {
        return AppContainer.getInstance().chatRepository.getChatHistory(conversationKey, offset, offset + limit - 1);
    }

    private void notifyItem(int position) {
        notifyItemChanged(position);
    }

    /**
     * Loader callback for a position that returned the placeholder type; a null message leaves the
     * row as it is. Posting defers the change notification until RecyclerView's current pass ends,
     * and the notification makes it ask getItemViewType again, which now finds the message.
     */
    private void notifyIfLoaded(int position, BaseMessage message) {
        if (message == null) {
            return;
        }

        recyclerView.post(() -> notifyItem(position));
    }

    private void notifyRange(Integer count) {
        notifyItemRangeInserted(0, count);
    }

    /**
     * Runs once the newest message has loaded after the first count change; it sets the count and
     * inserts every row from position 0.
     */
    private void setCountAndNotify(Integer count, RecyclerView recyclerView, BaseMessage lastMessage) {
        loadedCount = count;

        if (!recyclerView.isComputingLayout()) {
            // If RecyclerView is not busy, using recyclerView.post is not needed.
            notifyItemRangeInserted(0, count);
            return;
        }

        // If computing layout, then we must notify adapter after RecyclerView finishes what it's doing.
        recyclerView.post(() -> notifyRange(count));
    }

    /**
     * Removes the rows that were shown before the count dropped to zero.
     */
    private void notifyReset(int previousCount) {
        notifyItemRangeRemoved(0, previousCount);
    }

    /**
     * Reads loadedCount when the posted task runs, inserting from the old end up to the current
     * count.
     */
    private void notifyShift(int from) {
        notifyItemRangeInserted(from, loadedCount - from);
    }

    /**
     * Grows the list after the loader accepted a larger count, announcing rows from previousCount
     * up to count - 1; going from 40 to 42 inserts rows 40 and 41.
     */
    private void updateLoaded(Integer count, RecyclerView recyclerView) {
        int previousCount = loadedCount;
        loadedCount = count;

        if (!recyclerView.isComputingLayout()) {
            notifyItemRangeInserted(previousCount, loadedCount - previousCount);
        } else {
            recyclerView.post(() -> notifyShift(previousCount));
        }

        // The cast relies on the layout manager set in the constructor, which extends
        // LinearLayoutManager.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        // Scroll to the newest message when one of the last messages was shown.
        if (lastVisible >= previousCount - 3) {
            // Example: previousCount is 40 and two messages arrive. If lastVisible is 37 or
            // later, the list scrolls to position 41.
            recyclerView.scrollToPosition(loadedCount - 1);
        }


    }
    /**
     * Opens a completed transfer: one file opens its record directly, and several files open a
     * list of them.
     */
    private void onFileClicked(FileTransfer file) {
        if (file == null) {
            return;
        }

        // A transfer with zero files does nothing.
        switch (file.fileCount) {
            case 0:
                break;
            case 1:
                FileRecord.openRecord(file.id);
                break;

            default:
                FragmentActivity activity = fragment.getActivity();
                // On a two-pane layout the file list replaces the detail pane; otherwise it
                // replaces the main container.
                boolean twoPane = activity.getResources().getBoolean(Bools.twoPane);
                Fragment detailFragment = new IncomingFilesFragment(file);
                // Adding the transaction to the back stack lets Back return to the conversation.
                activity
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .replace(
                                twoPane ? IdRes.detailContainer : IdRes.mainContainer,
                                detailFragment)
                        .addToBackStack(null)
                        .commit();
        }
    }

    /**
     * Reacts to each new message count from the repository; the first change creates the loader,
     * and later ones resize the list.
     */
    private void onCountChanged(Fragment fragment, String conversationKey,
                                RecyclerView recyclerView, Integer count) {
        // A repeated value, such as LiveData redelivering its latest count when the fragment
        // restarts, changes nothing.
        if (count == loadedCount) {
            return;
        }

        if (messageLoader == null) {
            // Messages are fetched in pages of 100 through loadMessages.
            int pageSize = 100;
            messageLoader = new ThumbnailLoader(fragment.getActivity(), count, pageSize,
                    (offset, limit) -> loadMessages(conversationKey, (Integer) offset, (Integer) limit));
            // Ask to fire the callback when the last message is loaded.
            messageLoader.request(count - 1, message -> setCountAndNotify(count, recyclerView, (BaseMessage) message));
            // loadedCount stays 0 here; rows appear only when the request for the newest message
            // calls back.
            return;
        }

        // A count of zero empties the loader and removes every shown row, posting the removal if a
        // layout pass is running.
        if (count == 0) {
            int previousCount = loadedCount;
            loadedCount = count;
            messageLoader.clear();
            if (!recyclerView.isComputingLayout()) {
                notifyReset(previousCount);
            } else {
                recyclerView.post(() -> notifyReset(previousCount));
            }
        } else {
            // Any other count goes to the loader first, and updateLoaded runs from its callback.
            messageLoader.setCount(count, () -> updateLoaded(count, recyclerView));
        }

    }

    /**
     * True for the view types 5 and 9, which carry ownFlag.
     */
    boolean hasOwnFlag(int viewType) {
        return (viewType & ownFlag) == ownFlag;
    }

    /**
     * True for the view types 5 and 6, which carry textFlag.
     */
    boolean isTextType(int viewType) {
        return (viewType & textFlag) == textFlag;
    }

    /**
     * Records the position on the holder before anything else, so a late loader callback can tell
     * whether the holder was rebound; placeholders are left empty.
     */
    public void bindHolder(MessageViewHolder holder, int position) {
        holder.position = position;

        if (holder instanceof PlaceholderViewHolder) {
            return;
        }

        // The callback may run at once or after a page loads, possibly after the holder was reused
        // for another row.
        messageLoader.request(holder.position, message -> {
            // Ignore the result when the holder has been rebound meanwhile.
            if (holder.position != position) {
                return;
            }
            holder.bind((BaseMessage) message);
        });
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Placeholders share one empty view type until their message loads.
        if (viewType == placeholderType) {
            return new PlaceholderViewHolder(parent);
        }

        // Messages that are MessageEntity get text holders; every other loaded message gets a file
        // holder.
        if (this.isTextType(viewType)) {
            return new TextMessageViewHolder(parent, this.hasOwnFlag(viewType));
        }

        return new FileMessageViewHolder(parent, this.hasOwnFlag(viewType));
    }

    /**
     * When a holder leaves the window while still at the row it was bound for, a loaded message
     * with deliveryStatus 0 shown in an own holder is marked seen.
     */
    public void detachHolder(MessageViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.getBindingAdapterPosition() == holder.position
                && holder.message != null
                && holder.message.deliveryStatus == 0
                && holder.isOwn) {
            holder.message.markSeen();
        }
    }

    public void recycleHolder(MessageViewHolder holder) {
        super.onViewRecycled(holder);
        // Drops LiveData observers, so a recycled holder stops reacting to updates for its old
        // message.
        holder.unbind();
    }

    @Override
    public void onCreateMenu(Menu menu, MenuInflater inflater) {}

    @Override
    public void onPrepareMenu(Menu menu) {
        MenuProvider.super.onPrepareMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        // Returning false leaves menu item handling to other providers.
        return false;
    }

    @Override
    public void onMenuClosed(Menu menu) {
        // Unchecks the card highlighted by the last context menu and forgets it, so a closed menu
        // leaves no card selected.
        MaterialCardView card = selectedCard;
        if (card != null) {
            card.setChecked(false);
            selectedCard = null;
        }
        MenuProvider.super.onMenuClosed(menu);
    }

    @Override
    public int getItemCount() {
        return loadedCount;
    }

    /**
     * Loaded messages map to a flag combination; a position that is not loaded yet gets
     * placeholderType and triggers a load.
     */
    @Override
    public int getItemViewType(int position) {
        // The loader returns null for a position it has not loaded yet.
        BaseMessage entity = (BaseMessage) messageLoader.get(position);

        if (entity == null) {
            // When the message arrives, notifyIfLoaded marks the row changed, and RecyclerView
            // then asks for its type again and finds the loaded message.
            messageLoader.request(position, message -> notifyIfLoaded(position, (BaseMessage) message));

            return this.placeholderType;
        } else {
            int type = entity instanceof MessageEntity
                    ? this.textFlag
                    : this.fileFlag;

            // direction 0 selects ownFlag; any other direction selects otherFlag.
            return entity.direction == 0
                    ? type | ownFlag
                    : type | otherFlag;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MessageViewHolder) holder, position);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        detachHolder((MessageViewHolder) holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleHolder((MessageViewHolder) holder);
    }

    /**
     * Base holder with the card, date header, sender name and time shared by text and file rows;
     * it also builds the card's context menu.
     */
    public abstract class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {

        MaterialCardView card;
        TextView dateHeader;
        TextView senderName;
        TextView timeText;

        /**
         * Row this holder was last bound to, compared by loader callbacks and detachHolder against
         * the current position.
         */
        int position = -1; // unbound yet
        boolean isOwn;

        BaseMessage message;

        /**
         * A layout of 0 marks a placeholder: it inflates the text message layout but leaves every
         * field unset, which works because bindHolder never calls bind on placeholders.
         */
        MessageViewHolder(int layout, ViewGroup parent, boolean isOwn) {
            super(layout == 0
                    ? LayoutInflater.from(parent.getContext()).inflate(LayoutIds.textMessage, parent, false)
                    : LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));

            // PlaceholderViewHolder uses 0 for the layout index. Otherwise, skip the following code.
            if (layout == 0) {
                return;
            }

            this.isOwn = isOwn;

            // Own holders drop the background drawable of the message background view.
            if (isOwn) {
                itemView.findViewById(IdRes.messageBackground).setBackground(null);
            }

            setupCard();

            dateHeader = itemView.findViewById(IdRes.dateHeader);

            senderName = itemView.findViewById(IdRes.senderName);
            timeText = itemView.findViewById(IdRes.timeText);

            // In conversations that show senders, the name view is made visible once here and
            // filled on each bind.
            if (showSender) {
                senderName.setVisibility(View.VISIBLE);
            }
        }

        void bind(BaseMessage message) {
            this.message = message;
            Date messageDate = new Date(message.receivedTime);

            // The time uses the short style of the default locale.
            DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
            timeText.setText(timeFormat.format(messageDate));

            if (showSender) {
                senderName.setText(message.originalSenderName);
            }

            // Check if the date separator is needed (new day message)
            boolean isNewDay = true;
            // The first row always gets a header, while a later row gets one only if its previous
            // message is loaded and from another day; a message at 00:10 after one at 23:50 the
            // day before shows a header, and an unloaded previous message hides it.
            if (position != 0) {
                BaseMessage previous = (BaseMessage) messageLoader.get(position - 1);
                if (previous != null) {
                    Date previousMessageDate = new Date(previous.receivedTime);
                    isNewDay = !isSameDay(messageDate, previousMessageDate);
                } else {
                    isNewDay = false;
                }
            }

            dateHeader.setVisibility(isNewDay ? View.VISIBLE : View.GONE);

            if (isNewDay) {
                // Set string representation of message date.
                Calendar messageCal = Calendar.getInstance();
                messageCal.setTime(messageDate);

                // The header reads today, yesterday or a date formatted by DateHelper.
                if (DateUtils.isToday(messageCal.getTimeInMillis())) {
                    dateHeader.setText(ResString.today);
                } else if (DateHelper.isYesterday(messageCal)) {
                    dateHeader.setText(ResString.yesterday);
                } else {
                    dateHeader.setText(DateHelper.format(messageCal));
                }
            }

            // Visibility is restored first, because a reused card may have been hidden for an
            // earlier message with deliveryStatus 2.
            card.setVisibility(View.VISIBLE);
            if (message.deliveryStatus == 2) {
                card.setVisibility(View.GONE);
            }
        }

        abstract void unbind();

        /**
         * Uses the default time zone; Calendar.DATE is the day of the month, so 23:50 and 00:10 on
         * the next day differ.
         */
        boolean isSameDay(Date date1, Date date2) {
            Calendar calendar1 = Calendar.getInstance();
            Calendar calendar2 = Calendar.getInstance();

            // Compare the year, month and day calendar fields.
            calendar1.setTime(date1);
            calendar2.setTime(date2);

            return (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) && calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH)
                    && calendar1.get(Calendar.DATE) == calendar2.get(Calendar.DATE));
        }

        /**
         * Finds the card, makes it build the context menu, and moves cards of holders that are not
         * own to the end side.
         */
        void setupCard() {
            card = itemView.findViewById(IdRes.card);
            card.setOnCreateContextMenuListener(this);

            // Own cards keep the layout parameters from the layout file.
            if (isOwn) {
                return;
            }

            card.measure(0, 0);
            ViewGroup.LayoutParams layoutParams = card.getLayoutParams();
            ((LinearLayout.LayoutParams) layoutParams).gravity
                    = Gravity.END;

            // Swap the card's start and end margins, remembering the originals once.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
            // Reads the original margins only while savedMarginEnd is 0, so later holders swap the
            // same stored values.
            if (savedMarginEnd == 0) {
                savedMarginStart = params.getMarginStart();
                savedMarginEnd = params.getMarginEnd();
            }
            // Swapping start and end margins mirrors the card's spacing along with its end
            // gravity.
            params.setMarginStart(savedMarginEnd);
            params.setMarginEnd(savedMarginStart);
            card.setLayoutParams(layoutParams);
        }

        /**
         * Deletes the bound message and marks its row changed, so the row is bound again from the
         * loader.
         */
        private boolean onDeleteSelected(MenuItem item) {
            message.delete();

            notifyItemChanged(position);
            return true;
        }

        // Called when the user long clicks on the message or message bubble.
        public void onCreateContextMenu(ContextMenu contextMenu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // Stores the card so onMenuClosed can uncheck it later.
            selectedCard = card;
            card.setChecked(true);

            // Only text rows offer share and copy, and both capture the sender and text when the
            // menu opens.
            if (isTextType(this.getItemViewType())) {
                String sender = message.originalSenderName;
                String text = ((MessageEntity) message).message;

                // this one for forwarding:

                contextMenu.add(ResString.share)
                        .setOnMenuItemClickListener(item -> {
                            // Opens the system share chooser with the message as plain text and
                            // the sender in the subject.
                            new ShareCompat.IntentBuilder(v.getContext())
                                    .setType("text/plain")
                                    .setSubject("Message from " + sender)
                                    .setText(text)
                                    .startChooser();
                            return true;
                        });

                // this one for copying:
                contextMenu.add(ResString.copy)
                        .setOnMenuItemClickListener(item -> {
                            // Puts the message text on the clipboard, using the same sender label
                            // as the share subject.
                            ClipboardManager clipboard =
                                    (ClipboardManager)
                                            v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip =
                                    ClipData.newPlainText("Message from " + sender, text);
                            clipboard.setPrimaryClip(clip);
                            return true;
                        });
            }

            // Every row type gets delete, handled by onDeleteSelected.
            contextMenu.add(ResString.delete)
                    .setOnMenuItemClickListener(this::onDeleteSelected);
        }
    }

    // Empty view holder, used while the message at this position is not loaded yet.
    class PlaceholderViewHolder extends MessageViewHolder {
        /**
         * Passing 0 as the layout makes the base constructor skip all view setup.
         */
        public PlaceholderViewHolder(ViewGroup parent) {
            super(0, parent, false);
        }

        @Override
        void unbind() {}
    }


    /**
     * Shows a text message, an edited marker and a delivery icon that follows the message's
     * delivery status.
     */
    class TextMessageViewHolder extends MessageViewHolder {

        TextView messageText;
        TextView editedIndicator;

        // Might be null, might stay null if not used.
        // unbind() handles it either way.
        LiveData liveData;

        /**
         * A null or 0 status is ignored, and the first other value stops observing and switches
         * the icon to sent.
         */
        private void onStateChanged(Integer value) {
            if (value == null || value == 0) {
                return;
            }

            // Removes every observer this fragment registered on that LiveData.
            liveData.removeObservers(ConversMessagesAdapter.this.fragment);
            liveData = null;

            timeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableIds.sent, 0);
        }

        public TextMessageViewHolder(ViewGroup parent, boolean isOwn) {
            super(LayoutIds.textMessage, parent, isOwn);

            messageText = itemView.findViewById(IdRes.messageText);
            editedIndicator = itemView.findViewById(IdRes.editedIndicator);
        }

        @Override
        void bind(BaseMessage message) {
            super.bind(message);

            if (message.deliveryStatus == 2) {
                return;
            }

            // The cast holds because text holders are created only for view types that came from a
            // MessageEntity.
            messageText.setText(((MessageEntity) message).message);

            // A mass value of "1" shows the edited marker, and any other value hides it.
            int editedIndicatorVisibility = message.mass
                    .equals("1") ? View.VISIBLE : View.GONE;
            editedIndicator.setVisibility(editedIndicatorVisibility);

            // Other-side messages still at status 0 show a pending icon and observe the status
            // until it changes.
            if (!isOwn && message.deliveryStatus == 0) {
                // Update the icon when the state changes.
                timeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableIds.pending, 0);
                liveData = ((MessageEntity) message).observeDeliveryStatus();
                liveData.observe(fragment, value -> onStateChanged((Integer) value));
            } else {
                timeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableIds.sent, 0);
            }

            // Own rows end with no icon, overriding either branch above.
            if (isOwn) {
                timeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }

        @Override
        void unbind() {
            // Releases the status observer of the previous message so a recycled holder does not
            // change its icon.
            if (liveData != null) {
                liveData.removeObservers(fragment);
                liveData = null;
            }
        }
    }

    /**
     * Shows a file transfer with a summary, a progress bar, a status line and buttons that depend
     * on the transfer status.
     */
    class FileMessageViewHolder extends MessageViewHolder {
        TextView nameText;
        ProgressBar progressBar;
        TextView statusText;

        Button secondaryButton;
        Button primaryButton;

        FileTransfer file;
        boolean ownFile;

        FileMessageViewHolder(ViewGroup parent, boolean isOwn) {
            super(LayoutIds.fileMessage, parent, isOwn);
            this.ownFile = isOwn;

            nameText = itemView.findViewById(IdRes.fileName);
            progressBar = itemView.findViewById(IdRes.progressBar);

            statusText = itemView.findViewById(IdRes.statusText);
            secondaryButton = itemView.findViewById(IdRes.secondaryButton);
            primaryButton = itemView.findViewById(IdRes.primaryButton);
        }

        /**
         * Holders for messages with deliveryStatus 2 stop after the base bind, which already hid
         * the card.
         */
        void bind(BaseMessage message) {
            super.bind(message);

            if (message.deliveryStatus == 2) {
                return;
            }

            file = (FileTransfer) message;

            progressBar.setProgress(file.percent);

            // Statuses 1 and 2 are still in progress, so the holder observes the transfer and
            // copies each update into the bound object before redrawing; any other status is drawn
            // once.
            switch (file.status) {
                case 1:
                case 2:
                    file.getLiveData().observe(fragment,
                            update -> {
                                FileTransfer changed = (FileTransfer) update;
                                file.status = changed.status;
                                file.percent = changed.percent;
                                file.fileCount = changed.fileCount;
                                file.totalSize = changed.totalSize;
                                updateViews();
                            });
                    break;

                default:
                    updateViews();
                    break;
            }
        }

        void updateViews() {
            // Returns without drawing when no transfer is bound, as after unbind.
            if (progressBar == null || file == null) {
                return;
            }

            progressBar.setProgress(file.percent);
            nameText.setText(file.getSummary());

            int status = file.status;
            // Only a waiting transfer offers Accept; a reused row must not keep it.
            secondaryButton.setVisibility(View.GONE);

            // Status 0 is preparing, 1 sending, 2 waiting, 6 completed and 7 failed; any other
            // value leaves the status text and primary button unchanged.
            switch (status) {
                case 0:
                    statusText.setText(ResString.statusPreparing);
                    primaryButton.setVisibility(View.GONE);
                    break;

                case 1:
                    statusText.setText(ResString.statusSending);
                    primaryButton.setText(ResString.start);
                    primaryButton.setOnClickListener(v -> onStartClicked(v));
                    primaryButton.setVisibility(View.VISIBLE);
                    break;

                case 2:
                    statusText.setText(ResString.statusWaiting);
                    primaryButton.setText(ResString.reject);
                    primaryButton.setOnClickListener(v -> onRejectClicked(v));
                    primaryButton.setVisibility(View.VISIBLE);

                    secondaryButton.setOnClickListener(v -> onAcceptClicked(v));
                    secondaryButton.setVisibility(View.VISIBLE);
                    break;

                case 7:
                    statusText.setText(ResString.statusFailed);
                    primaryButton.setVisibility(View.GONE);
                    break;

                case 6:
                    statusText.setText(ResString.statusCompleted);

                    primaryButton.setText(ResString.open);
                    primaryButton.setOnClickListener(v -> onOpenClicked(v));
                    // Open is shown only in holders whose ownFile is set.
                    primaryButton.setVisibility(ownFile ? View.VISIBLE : View.GONE);
                    break;
            }

            // Once the status is no longer 1 or 2, the transfer's status observers are dropped and
            // its statusLiveData cleared.
            if (file.statusLiveData != null
                    && status != 1
                    && status != 2) {
                file.statusLiveData.removeObservers(fragment);
                file.statusLiveData = null;
            }
        }

        @Override
        void unbind() {
            // Drops the status observers of the previous transfer and forgets it, so the next bind
            // starts clean.
            if (file != null && file.statusLiveData != null) {
                file.statusLiveData.removeObservers(fragment);
                file.statusLiveData = null;
            }

            file = null;
        }

        private void onStartClicked(View v) {
            // Starting marks the transfer active; the next status update redraws the buttons.
            file.markActive();
        }

        private void onOpenClicked(View v) {
            onFileClicked(file);
        }

        /**
         * Rejecting sends the answer at once, while accepting first asks for storage permission
         * for this transfer id; both hide the Accept button.
         */
        void respond(boolean answer) {
            if (!answer) {
                FileTransferConfirmation.answer(file.id, answer);
            } else {
                FileTransferConfirmation.requestStoragePermission(file.id);
            }

            secondaryButton.setVisibility(View.GONE);
        }

        private void onRejectClicked(View v) {
            respond(false);
        }

        private void onAcceptClicked(View v) {
            respond(true);
        }
    }

    /** Same as the loader callback in getItemViewType, for MessageBindConsumer. */
    public static void bindMessageAt(ConversMessagesAdapter adapter, int position, BaseMessage message) {
        // Same rule as notifyIfLoaded: a null message is ignored, and otherwise the change is
        // posted to the list.
        adapter.notifyIfLoaded(position, message);
    }

    /** Same as the loader callback in bindHolder, for MessageHolderConsumer. */
    public static void bindHolderMessage(MessageViewHolder holder, int position, BaseMessage message) {
        // Drops a result meant for a row the holder no longer shows.
        if (holder.position != position) {
            return;
        }
        holder.bind(message);
    }

    /** Same as the first-count callback in onCountChanged, for MessageListConsumer. */
    public static void refreshWithMessage(ConversMessagesAdapter adapter, Integer count, RecyclerView recyclerView, BaseMessage message) {
        // Sets the count and inserts all rows from position 0.
        adapter.setCountAndNotify(count, recyclerView, message);
    }

    /** Same as the loader's page query, for TextQueryFunction. */
    public static List queryMessages(String conversationKey, Integer offset, Integer limit) {
        // Same inclusive page range as loadMessages.
        return loadMessages(conversationKey, offset, limit);
    }
}
