/*
 * Saves each log as a row through a database provider and model, falling back to the default
 * database provider when none is set.
 */
package com.calrefen.log.providers;

import com.calrefen.Result;
import com.calrefen.data.Database;
import com.calrefen.data.Model;
import com.calrefen.data.ModelNotFoundException;
import com.calrefen.data.Provider;
import com.calrefen.log.Log;

import java.sql.SQLException;

public class DatabaseLogProvider extends LogProvider {
	private Provider databaseProvider;
	private Model model;

	public Provider getDatabaseProvider() {
		if (this.databaseProvider == null) return Database.getDefaultProvider();
		return this.databaseProvider;
	}

	public void setDatabaseProvider(Provider databaseProvider) {
		this.databaseProvider = databaseProvider;
	}

	public Model getModel() { return this.model; }

	public void setModel(Model model) { this.model = model; }

	@Override
	public void write(Log log) {
		// Nothing is saved unless both a provider and a model are available; SQL and model errors
		// are printed, and a save whose result reports failure prints its message to standard
		// output.
		if ((getDatabaseProvider() != null) && (getModel() != null)) {
			Result<?> result = null;
			try {
				result = getDatabaseProvider().save(getModel(), log);
			}
			catch (SQLException e) {
				e.printStackTrace();
			}
			catch (ModelNotFoundException e) {
				e.printStackTrace();
			}
			if ((result != null) && !result.isSuccess()) System.out.println("保存日志失败," + result.getMessage());
		}
	}
}
