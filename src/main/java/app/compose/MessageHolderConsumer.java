/*
 * Consumer that keeps a view holder and the position it was bound for, and forwards each delivered
 * message with both to ConversMessagesAdapter.bindHolderMessage; the argument must be a
 * BaseMessage or the cast throws.
 */
package app.compose;

import com.norbevo.softroslanmessenger.GUI.conversation.ConversMessagesAdapter;

import app.data.BaseMessage;

import java.util.function.Consumer;

public final class MessageHolderConsumer implements Consumer {
   public final ConversMessagesAdapter.MessageViewHolder holder;
   public final int position;

   public MessageHolderConsumer(ConversMessagesAdapter.MessageViewHolder holder, int position) {
      this.holder = holder;
      this.position = position;
   }

   public Consumer andThen(Consumer consumer) {
      return Consumer.super.andThen(consumer);
   }

   @Override
public void accept(Object message) {
      ConversMessagesAdapter.bindHolderMessage(this.holder, this.position, (BaseMessage) message);
   }
}
