package example;

import com.calrefen.annotations.data.Field;
import com.calrefen.annotations.data.Model;
import com.calrefen.annotations.data.PrimaryKey;
import com.calrefen.data.DataType;
import com.calrefen.data.Database;
import com.calrefen.data.EntitySet;
import com.calrefen.javascript.Json;

/**
 * Creates the table for an annotated class, inserts two rows, selects them and prints them as JSON.
 * Run it from the example folder, whose config.xml names the database.
 */
public class Example {
	@Model(name = "Book", description = "图书", updateTime = "2024-01-01 00:00:00")
	@PrimaryKey(name = "pk_book", fields = "bookId")
	public static class Book {
		@Field(dataType = DataType.Integer, nullable = false, isAutoIncrement = true)
		private Integer bookId;
		@Field(dataType = DataType.String, length = 50, nullable = false, description = "书名")
		private String title;
		@Field(dataType = DataType.Integer, description = "出版年份")
		private Integer year;

		public Book() {
		}

		public Book(String title, int year) {
			this.title = title;
			this.year = year;
		}
	}

	public static void main(String[] args) throws Exception {
		Database.getModel(Book.class);
		Database.delete("Book", null);
		Database.insert(new Book("呐喊", 1923));
		Database.insert(new Book("Dubliners", 1914));
		EntitySet<Book> books = Database.selects("Book", null, "year", 0, 0, Book.class);
		System.out.println(Json.toJson(books));
	}
}
