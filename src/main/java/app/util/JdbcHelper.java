/*
 * Wraps one JDBC connection and one current PreparedStatement held as shared state. No method
 * throws: failures are caught and stored in lastError, and callers detect them from a false, -1 or
 * "[]" result. The expected order is configure, connect, prepareStatement, then the typed setters
 * and optional addBatch, then executeUpdate or executePreparedQueryJson, and finally
 * closeStatement and closeConnection. queryJson instead runs raw SQL on a throwaway Statement.
 * Both query paths turn rows into column-name maps serialised by ColorParser.toJson.
 */
package app.util;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * JDBC 助手类
 */
public class JdbcHelper {

    /** JDBC 驱动类名 */
    private String driverClass;
    /** 数据库连接 URL */
    private String url;
    /** 数据库用户名 */
    private String username;
    /** 数据库密码 */
    private String password;
    /** 数据库连接对象 */
    private Connection connection;
    /** 预编译语句 */
    private PreparedStatement statement;
    /** 最后一次错误信息 */
    private String lastError = "";
    /** 是否有待执行的批量操作 */
    private boolean batchPending = false;

    /**
     * 获取最后一次错误信息
     * @return 错误信息，获取后自动清除
     */
    public String getLastError() {
        // Read-once: the message is cleared to null, so a second call returns null until another
        // failure sets it again.
        String error = lastError;
        lastError = null;
        return error;
    }

    /**
     * 执行 SQL 查询并返回 JSON 结果
     * @param sql SQL查询语句
     * @return JSON格式的查询结果
     */
    public String queryJson(String sql) {
        // Requires a successful connect; without one the caller gets the literal empty JSON array.
        if (connection == null) {
            lastError = "数据库未连接";
            return "[]";
        }
        // Cleared up front so that lastError is null after a successful query.
        lastError = null;
        List<Map<String, Object>> resultList = new ArrayList();
        Statement st = null;
        try {
            if (connection.isClosed()) {
                lastError = "数据库已被关闭，请重新连接";
                return "[]";
            }
            st = connection.createStatement();
            ResultSet rs = st.executeQuery(sql);
            ResultSetMetaData meta = rs.getMetaData();
            int columnCount = meta.getColumnCount();
            while (rs.next()) {
                Map<String, Object> row = new HashMap<>();
                // JDBC columns are 1-based. Keys come from getColumnName, so in a join returning
                // two columns both named id only the later value survives in the HashMap.
                for (int i = 1; i <= columnCount; i++) {
                    row.put(meta.getColumnName(i), rs.getObject(i));
                }
                resultList.add(row);
            }
            rs.close();
            return ColorParser.toJson(resultList);
        } catch (Exception e) {
            lastError = e.toString();
        } finally {
            // Closing the statement also closes a result set left open by an error.
            try {
                if (st != null) st.close();
            } catch (Exception ignored) {
            }
        }
        // Reached only after an exception, so rows read before the failure are still returned as
        // JSON.
        return ColorParser.toJson(resultList);
    }

    /**
     * 为当前 PreparedStatement 设置 float 类型参数
     * @param statementIndex 参数索引
     * @param value float值
     * @return 设置是否成功
     */
    public boolean setFloat(int statementIndex, float value) {
        // Parameter indexes follow JDBC and start at 1. Each setter records the cause and returns
        // false when no statement is prepared or the driver rejects the index or value.
        if (statement != null) {
            try {
                statement.setFloat(statementIndex, value);
                return true;
            } catch (Exception e) {
                lastError = e.toString();
                return false;
            }
        }
        lastError = "请先创建PreparedStatement";
        return false;
    }

    /**
     * 为当前 PreparedStatement 设置 int 类型参数
     * @param statementIndex 参数索引
     * @param value int值
     * @return 设置是否成功
     */
    public boolean setInt(int statementIndex, int value) {
        if (statement != null) {
            try {
                statement.setInt(statementIndex, value);
                return true;
            } catch (Exception e) {
                lastError = e.toString();
                return false;
            }
        }
        lastError = "请先创建PreparedStatement";
        return false;
    }

    /**
     * 为当前 PreparedStatement 设置 long 类型参数
     * @param statementIndex 参数索引
     * @param value long值
     * @return 设置是否成功
     */
    public boolean setLong(int statementIndex, Long value) {
        if (statement != null) {
            try {
                // The value is a boxed Long, so passing null unboxes to a NullPointerException,
                // which is caught and reported as false.
                statement.setLong(statementIndex, value);
                return true;
            } catch (Exception e) {
                lastError = e.toString();
                return false;
            }
        }
        lastError = "请先创建PreparedStatement";
        return false;
    }

    /**
     * 为当前 PreparedStatement 设置 String 类型参数
     * @param statementIndex 参数索引
     * @param value String值
     * @return 设置是否成功
     */
    public boolean setString(int statementIndex, String value) {
        if (statement != null) {
            try {
                statement.setString(statementIndex, value);
                return true;
            } catch (Exception e) {
                lastError = e.toString();
                return false;
            }
        }
        lastError = "请先创建PreparedStatement";
        return false;
    }

    /**
     * 为当前 PreparedStatement 设置 Date 类型参数
     * @param statementIndex 参数索引
     * @param format 日期格式
     * @param dateString 日期字符串（按指定格式解析）
     * @return 设置是否成功
     */
    public boolean setDate(int statementIndex, String format, String dateString) {
        if (statement != null) {
            try {
                // The pattern and the text must agree; a parse failure is caught like a driver
                // error. The parsed instant's epoch milliseconds become the java.sql.Date.
                SimpleDateFormat sdf = new SimpleDateFormat(format);
                java.util.Date date = sdf.parse(dateString);
                Date sqlDate = new Date(date.getTime());
                statement.setDate(statementIndex, sqlDate);
                return true;
            } catch (Exception e) {
                lastError = e.toString();
                return false;
            }
        }
        lastError = "请先创建PreparedStatement";
        return false;
    }

    /**
     * 为当前 PreparedStatement 设置 boolean 类型参数
     * @param statementIndex 参数索引
     * @param value boolean值
     * @return 设置是否成功
     */
    public boolean setBoolean(int statementIndex, boolean value) {
        if (statement != null) {
            try {
                statement.setBoolean(statementIndex, value);
                return true;
            } catch (Exception e) {
                lastError = e.toString();
                return false;
            }
        }
        lastError = "请先创建PreparedStatement";
        return false;
    }

    /**
     * 配置 JDBC 连接参数并加载驱动
     * @param driver 驱动类名
     * @param url 数据库URL
     * @param username 用户名
     * @param password 密码
     * @return 配置是否成功
     */
    public boolean configure(String driver, String url, String username, String password) {
        // The settings are stored even when the driver class fails to load, so a later connect
        // still uses them.
        this.driverClass = driver;
        this.url = url;
        this.username = username;
        this.password = password;
        try {
            // Loading the class only makes the driver available to DriverManager; no connection is
            // opened here.
            Class.forName(driver);
            return true;
        } catch (Exception e) {
            lastError = e.toString();
            return false;
        }
    }

    /**
     * 关闭当前 PreparedStatement
     * @return 关闭是否成功
     */
    public boolean closeStatement() {
        try {
            if (statement != null) {
                // The field keeps its reference after closing; prepareStatement replaces it.
                statement.close();
            }
            return true;
        } catch (Exception e) {
            lastError = e.toString();
            return false;
        }
    }

    /**
     * 将当前 PreparedStatement 参数添加到批量操作
     * @return 添加是否成功
     */
    public boolean addBatch() {
        if (statement != null) {
            try {
                statement.addBatch();
                // Marks that the next executeUpdate must run the batch instead of a single update.
                batchPending = true;
                return true;
            } catch (Exception e) {
                lastError = e.toString();
                return false;
            }
        }
        lastError = "请先创建PreparedStatement";
        return false;
    }

    /**
     * 执行更新操作（INSERT、UPDATE、DELETE等）
     * 如果有待执行的批量操作，则执行批量操作；否则执行单条更新
     * @return 受影响的行数，-1表示错误
     */
    public int executeUpdate() {
        int affectedRows = -1;
        if (statement == null) {
            lastError = "请先创建PreparedStatement";
            return -1;
        }
        try {
            if (!batchPending) {
                // Single-update path: returns the driver's row count directly.
                return statement.executeUpdate();
            }
            affectedRows = 0;
            // Cleared before executing, so a batch that throws is not run again as a batch on the
            // next call; in that case the result stays 0, with the cause in lastError.
            batchPending = false;
            // Per-statement counts are summed. For example, three queued inserts reporting 1, 1
            // and 1 give 3.
            for (int rows : statement.executeBatch()) {
                affectedRows += rows;
            }
        } catch (Exception e) {
            lastError = e.toString();
        }
        return affectedRows;
    }

    /**
     * 执行当前 PreparedStatement 查询并返回 JSON 结果
     * @return JSON格式的查询结果
     */
    public String executePreparedQueryJson() {
        if (statement == null) {
            lastError = "请先创建PreparedStatement";
            return "[]";
        }
        List<Map<String, Object>> resultList = new ArrayList();
        try {
            // Runs with whatever parameters are currently bound; the statement stays open for
            // reuse with new values.
            ResultSet rs = statement.executeQuery();
            ResultSetMetaData meta = rs.getMetaData();
            int columnCount = meta.getColumnCount();
            while (rs.next()) {
                Map<String, Object> row = new HashMap<>();
                for (int i = 1; i <= columnCount; i++) {
                    row.put(meta.getColumnName(i), rs.getObject(i));
                }
                resultList.add(row);
            }
            rs.close();
        } catch (Exception e) {
            lastError = e.toString();
        }
        // As with queryJson, rows read before an exception are still serialised.
        return ColorParser.toJson(resultList);
    }

    /**
     * 关闭数据库连接
     * @return 关闭是否成功
     */
    public boolean closeConnection() {
        try {
            if (connection != null) {
                connection.close();
            }
            return true;
        } catch (Exception e) {
            lastError = e.toString();
            return false;
        }
    }

    /**
     * 建立到数据库的连接
     * @return 连接是否成功
     */
    public boolean connect() {
        try {
            if (connection != null) {
                // Any earlier connection is closed first, so the helper holds at most one.
                connection.close();
            }
            connection = DriverManager.getConnection(url, username, password);
            return !connection.isClosed();
        } catch (Exception e) {
            lastError = e.toString();
            // Nulled on failure so later calls report "not connected" instead of using a stale or
            // half-open connection.
            connection = null;
            return false;
        }
    }

    /**
     * 为当前 PreparedStatement 设置 Timestamp 类型参数
     * @param statementIndex 参数索引
     * @param format 时间戳格式
     * @param dateString 时间字符串（按指定格式解析）
     * @return 设置是否成功
     */
    public boolean setTimestamp(int statementIndex, String format, String dateString) {
        if (statement != null) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(format);
                java.util.Date date = sdf.parse(dateString);
                // Unlike setDate, the time of day from the parsed value is kept.
                Timestamp timestamp = new Timestamp(date.getTime());
                statement.setTimestamp(statementIndex, timestamp);
                return true;
            } catch (Exception e) {
                lastError = e.toString();
                return false;
            }
        }
        lastError = "请先创建PreparedStatement";
        return false;
    }

    /**
     * 预编译 SQL 语句
     * @param sql SQL语句
     * @return 预编译是否成功
     */
    public boolean prepareStatement(String sql) {
        try {
            if (statement != null) {
                // Only one prepared statement is held; preparing a new one closes the old one and
                // drops any parameters bound to it.
                statement.close();
            }
            // If connect has not succeeded, connection is null; the NullPointerException is caught
            // and returned as false.
            statement = connection.prepareStatement(sql);
            // Resets the batch flag so a batch queued on the previous statement cannot change how
            // executeUpdate treats the new one.
            batchPending = false;
            return true;
        } catch (Exception e) {
            lastError = e.toString();
            return false;
        }
    }
}
