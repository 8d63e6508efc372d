/*
 * Consumer that binds a delivered message at a fixed adapter position by forwarding it to
 * ConversMessagesAdapter.bindMessageAt; the argument is cast to BaseMessage, so any other type
 * throws ClassCastException.
 */
package app.compose;

import com.norbevo.softroslanmessenger.GUI.conversation.ConversMessagesAdapter;

import app.data.BaseMessage;

import java.util.function.Consumer;

public final class MessageBindConsumer implements Consumer {
   public final ConversMessagesAdapter adapter;
   public final int position;

   public MessageBindConsumer(ConversMessagesAdapter adapter, int position) {
      this.adapter = adapter;
      this.position = position;
   }

   public Consumer andThen(Consumer consumer) {
      return Consumer.super.andThen(consumer);
   }

   @Override
public void accept(Object message) {
      ConversMessagesAdapter.bindMessageAt(this.adapter, this.position, (BaseMessage) message);
   }
}
