/*
 * BiFunction that fetches a page of messages for a fixed search query: offset and limit are cast
 * to Integer and passed with the query to ConversMessagesAdapter.queryMessages.
 */
package app.compose;

import com.norbevo.softroslanmessenger.GUI.conversation.ConversMessagesAdapter;

import java.util.function.BiFunction;
import java.util.function.Function;

public final class TextQueryFunction implements BiFunction {
   public final String query;

   public TextQueryFunction(String query) {
      this.query = query;
   }

   public BiFunction andThen(Function function) {
      return BiFunction.super.andThen(function);
   }

   @Override
public Object apply(Object offset, Object limit) {
      return ConversMessagesAdapter.queryMessages(this.query, (Integer)offset, (Integer)limit);
   }
}
