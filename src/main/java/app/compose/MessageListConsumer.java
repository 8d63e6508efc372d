/*
 * Consumer holding an adapter, a boxed position and the RecyclerView; each delivered message is
 * cast to BaseMessage and passed with all three to ConversMessagesAdapter.refreshWithMessage.
 * andThen only delegates to Consumer's default chaining.
 */
package app.compose;

import androidx.recyclerview.widget.RecyclerView;

import com.norbevo.softroslanmessenger.GUI.conversation.ConversMessagesAdapter;

import app.data.BaseMessage;

import java.util.function.Consumer;

public final class MessageListConsumer implements Consumer {
   public final ConversMessagesAdapter adapter;
   public final Integer position;
   public final RecyclerView recyclerView;

   public MessageListConsumer(ConversMessagesAdapter adapter, Integer position, RecyclerView recyclerView) {
      this.adapter = adapter;
      this.position = position;
      this.recyclerView = recyclerView;
   }

   public Consumer andThen(Consumer consumer) {
      return Consumer.super.andThen(consumer);
   }

   @Override
public void accept(Object message) {
      ConversMessagesAdapter.refreshWithMessage(this.adapter, this.position, this.recyclerView, (BaseMessage) message);
   }
}
