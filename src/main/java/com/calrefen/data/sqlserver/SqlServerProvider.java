package com.calrefen.data.sqlserver;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.calrefen.Document;
import com.calrefen.DocumentType;
import com.calrefen.Result;
import com.calrefen.data.Entity;
import com.calrefen.data.EntitySet;
import com.calrefen.data.ForeignKey;
import com.calrefen.data.Model;
import com.calrefen.data.Parameter;
import com.calrefen.data.Provider;
import com.calrefen.data.Query;
import com.calrefen.data.QueryPackage;
import com.calrefen.data.QueryType;
import com.calrefen.data.Where;
import com.calrefen.utils.StringUtils;

import java.beans.PropertyVetoException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * 实现数据访问/sqlserver数据库服务接口。
 */
public class SqlServerProvider extends Provider {
	
	/**
	 * 数据库名称
	 */
	private String databaseName;

	/**
	 * 获取数据库名称
	 * @return 数据库名称
	 */
	public String getDatabaseName(){
		if(StringUtils.isNullOrEmpty(databaseName))
			databaseName =  getConnectionString("databaseName");
		return databaseName;
	};
	
	/**
	 * 数据连接池
	 */
	private ComboPooledDataSource comboPooledDataSource;
	
	private DataSource dataSource = null;
	
	private Context context = null;
	
	/**
	 * 根据规则获取连接
	 * @return
	 */
	@Override
	public Connection getConnection(){
		
		Connection connection = null;
				
		String type = getConnectionString("type");
		
		//*note: JDBC方式
		if(type.equalsIgnoreCase("jdbc")){
			if(comboPooledDataSource==null){
				comboPooledDataSource = new ComboPooledDataSource();
				try {
					comboPooledDataSource.setDriverClass("com.microsoft.sqlserver.jdbc.SQLServerDriver");
					comboPooledDataSource.setJdbcUrl(getConnectionString("url")
							+(StringUtils.isNullOrEmpty(getDatabaseName())?"":";databaseName="+getDatabaseName()));
					comboPooledDataSource.setUser(getConnectionString("username"));
					comboPooledDataSource.setPassword(getConnectionString("password"));
				} catch (PropertyVetoException e) {
					e.printStackTrace();
				}
				
			};
			try {
				connection = comboPooledDataSource.getConnection();
			} catch (SQLException e) {
				e.printStackTrace();
			};
		}
		
		//*note: JNDI数据库连接方式
		else if(type.equalsIgnoreCase("jndi")){
			
			Hashtable<String, String> hashTable = new Hashtable<String,String>();
			hashTable.put(Context.INITIAL_CONTEXT_FACTORY, getConnectionString("factory"));
			hashTable.put(Context.PROVIDER_URL, getConnectionString("url"));
			if(context == null){
				try {
					context = new InitialContext(hashTable);
				} catch (NamingException e) {
					e.printStackTrace();
					return null;
				};
			};
			
			if(context!=null&&dataSource==null){
				try {
					dataSource = (DataSource)context.lookup(getConnectionString("name"));
				} catch (NamingException e) {
					e.printStackTrace();
					return null;
				};
			};
			if(dataSource!=null)
			{
				try {
					connection = dataSource.getConnection();
				} catch (SQLException e) {
					e.printStackTrace();
					return null;
				}
			}
		
		}
		return connection;
	}

	/**
	 * 获取所有模型名称列表
	 * @return 当前数据源下所有模型名称列表
	 */
	@Override
	public List<String> getModelNames(){
		Connection connection = getConnection();
		if(connection == null)
			return null;
		PreparedStatement statement = null;
		try {
			statement = connection.prepareStatement("select name from sys.objects where type='U'");
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		List<String> modelNames = null;
		if(statement!=null){
			ResultSet rs = null;
			modelNames = new ArrayList<String>();
			try {
				rs = statement.executeQuery();
				while(rs.next()){
					modelNames.add(rs.getString(1));
				};
			} catch (SQLException e) {
				e.printStackTrace();
			}
			finally{
				try {
					if(rs!=null)
						rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				try {
					statement.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				try {
					connection.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		};
		return modelNames;
	};

	@Override
	public QueryPackage getQueryPackage(Connection connection,
			String queryPackageName) {
		return null;
	}

	@Override
	public String getStringValue(Object value) {
		return null;
	}

	@Override
	public Where createWhere() {
		return null;
	}

	@Override
	public Document getDocument(DocumentType documentType) {
		return null;
	}

	@Override
	public EntitySet<Entity> selects(Model model, String fields, String wheres,
			String orderBy, int skip, int take) {
		return null;
	}

	@Override
	public <T> EntitySet<T> selects(Connection connection, Model model,
			String fields, String wheres, String orderBy, int skip, int take,
			Class<T> c) {
		return null;
	}

	@Override
	public EntitySet<Entity> selects(String modelName, String fields,
			String wheres, String orderBy, int skip, int take) {
		return null;
	}

	@Override
	public Query createQuery(QueryType queryType, String queryName,
			String queryText) {
		return null;
	}

	@Override
	public Entity select(String modelName, String fields, String wheres,
			String orderBy) {
		return null;
	}

	@Override
	public <T> T select(Connection connection, Model model, String fields,
			String wheres, String orderBy, Class<T> c) {
		return null;
	}

	@Override
	public <T> Result<T> insert(Connection connection, Model model, T entity) {
		return null;
	}

	@Override
	public Result<?> insert(Connection connection, Model model, Map<String, ?> entity) {
		return null;
	}

	@Override
	public <T> Result<T> update(Connection connection, Model model, T entity,
			String wheres) {
		return null;
	}

	@Override
	public Result<?> update(Connection connection, Model model, Map<String, ?> entity,
			String wheres) {
		return null;
	}

	@Override
	public Result<Integer> delete(Connection connection, Model model,
			String wheres) {
		return null;
	}

	@Override
	public <T> Result<Integer> delete(Connection connection, Model model,
			T entity, String wheres) {
		return null;
	}

	@Override
	public Result<?> saveModel(Model model) {
		return null;
	}

	@Override
	public <T> EntitySet<T> selects(Connection connection, Query query,
			Class<T> c, Parameter[] parameters) {
		return null;
	}

	@Override
	public <T> T select(Connection connection, Query query, Class<T> c,
			Parameter[] parameters) {
		return null;
	}

	@Override
	public <T> Result<T> query(Connection connection, Query query, Class<T> c,
			Parameter[] parameters) {
		return null;
	}
	@Override
	public <T> Result<T> query(Connection connection, String sqlText, Class<T> c,
			Object[] parameters) {
		return null;
	}

	@Override
	public <T> EntitySet<T> selects(Connection connection, String sqlText,
			int skip, int take, Class<T> c, Object[] parameters) {
		return null;
	}

	@Override
	public <T> T select(Connection connection, String sqlText, Class<T> c,
			Object[] parameters) {
		return null;
	}

	@Override
	protected String parseFields(Model model, String fields,
			Map<String, ForeignKey> dependencies) {
		return null;
	}

	@Override
	public <T> boolean exists(Connection connection, Model model, T entity) {
		return false;
	}

	@Override
	public boolean exists(Connection connection, Model model, Map<String, ?> entity) {
		return false;
	}

	@Override
	public long count(Connection connection, Model model, String wheres) {
		return 0;
	}

	@Override
	public Model getModel(Connection connection, String modelName) {
		return null;
	}

	@Override
	public Model getModel(Connection connection, Model model) {
		return null;
	}

	@Override
	protected String formatDate(String dateText) {
		return null;
	}

	@Override
	public Map<String, Model> prepareModels() {
		return null;
	}

	@Override
	public Map<String, QueryPackage> prepareQueryPackages() throws SQLException {
		return null;
	}

	@Override
	public String formatFieldName(String model, String field) {
		return null;
	}
}
