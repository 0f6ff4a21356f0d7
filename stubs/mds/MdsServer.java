/*
 * Stand-in for the MDS SQL Server that ConnectionClass reaches through jTDS, which no machine here
 * has. A java.sql.Driver that answers the jTDS URL only when its server is this machine
 * (localhost or 127.0.0.1 with no port), keeps the tables in an in-process H2 database and answers
 * the procedure Nudito.dbo.Consulta_Salidas_Vendedor from them. Any other SQL goes to the tables
 * as it is, so a test or a try fills them with plain INSERTs.
 */
package mds;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class MdsServer implements Driver {

    private static final String DATABASE = "jdbc:h2:mem:mds;DB_CLOSE_DELAY=-1";
    private static final Pattern URL = Pattern.compile("jdbc:jtds:sqlserver://(localhost|127\\.0\\.0\\.1)(/[^;]*)?(;.*)?");
    private static final Pattern PROCEDURE = Pattern.compile("EXECUTE\\s+Nudito\\.dbo\\.Consulta_Salidas_Vendedor\\s+\\?\\s*",
            Pattern.CASE_INSENSITIVE);
    // The procedure's results, in the order the app reads them; each takes the seller id.
    private static final String[] RESULTS = {
            "SELECT COUNT(*) AS total FROM Salidas WHERE persona = ?",
            "SELECT salida, vendedor, registrado_por, fecha_registro, estado_actual, lista, nombre_lista"
                    + " FROM Salidas WHERE persona = ? ORDER BY salida",
            "SELECT d.salida, d.clave_articulo, d.nombre_articulo, d.cantidad FROM DetallesSalidas d"
                    + " JOIN Salidas s ON s.salida = d.salida WHERE s.persona = ? ORDER BY d.salida, d.clave_articulo"};
    private static boolean registered;

    /** Registers the driver once and starts with empty tables. */
    public static synchronized void start() throws SQLException {
        if (!registered) {
            DriverManager.registerDriver(new MdsServer());
            registered = true;
        }
        try (Connection connection = open(); Statement statement = connection.createStatement()) {
            statement.execute("DROP ALL OBJECTS");
            statement.execute("CREATE TABLE Salidas (salida INT PRIMARY KEY, persona INT, vendedor VARCHAR(100),"
                    + " registrado_por VARCHAR(100), fecha_registro VARCHAR(30), estado_actual VARCHAR(30),"
                    + " lista INT, nombre_lista VARCHAR(100))");
            statement.execute("CREATE TABLE DetallesSalidas (salida INT, clave_articulo INT,"
                    + " nombre_articulo VARCHAR(100), cantidad INT)");
        }
    }

    private static Connection open() throws SQLException {
        return new org.h2.Driver().connect(DATABASE, new Properties());
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Connection connection = open();
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[]{Connection.class},
                (proxy, method, args) -> method.getName().equals("prepareStatement") && args.length == 1
                        && PROCEDURE.matcher((String) args[0]).matches()
                        ? procedure(connection)
                        : call(method, connection, args));
    }

    /** The procedure's statement: execute() runs its queries, getMoreResults() steps through them. */
    private static PreparedStatement procedure(Connection connection) {
        int[] seller = new int[1];
        int[] current = new int[1];
        List<PreparedStatement> results = new ArrayList<>();
        return (PreparedStatement) Proxy.newProxyInstance(PreparedStatement.class.getClassLoader(),
                new Class<?>[]{PreparedStatement.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "setInt":
                            // The parameter index in args[0] is ignored, unlike a real
                            // PreparedStatement, so any setInt call, whatever its index, sets the
                            // seller id.
                            seller[0] = (Integer) args[1];
                            return null;
                        case "execute":
                            for (String sql : RESULTS) {
                                PreparedStatement statement = connection.prepareStatement(sql);
                                statement.setInt(1, seller[0]);
                                statement.execute();
                                results.add(statement);
                            }
                            return true;
                        case "getResultSet":
                            return current[0] < results.size() ? results.get(current[0]).getResultSet() : null;
                        case "getMoreResults":
                            // Unlike JDBC's getMoreResults, which closes the current ResultSet,
                            // this leaves earlier ones open until close() closes their statements.
                            return ++current[0] < results.size();
                        case "getUpdateCount":
                            return -1;
                        case "close":
                            for (PreparedStatement statement : results) {
                                statement.close();
                            }
                            return null;
                        default:
                            // Every other method, such as executeQuery or setString, throws here,
                            // where a real PreparedStatement would run or bind it.
                            throw new SQLFeatureNotSupportedException(method.getName());
                    }
                });
    }

    private static Object call(Method method, Object target, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException ex) {
            throw ex.getCause();
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && URL.matcher(url).matches();
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
