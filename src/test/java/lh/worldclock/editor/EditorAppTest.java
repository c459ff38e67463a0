/*
 * Drives the editor end to end against a local HTTP server whose /search always returns two fixed
 * London entries. Each test opens the Find City dialog, searches through the panel's own fields,
 * checks the table or list, and closes the dialog by setting the option pane's value. All tests
 * share one running app and its list, so each must leave the dialog closed, and list sizes are
 * compared with a count read first.
 */
package lh.worldclock.editor;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Window;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.sun.net.httpserver.HttpServer;

import lh.worldclock.config.schema.City;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the editor as main does, under a display, with the GeoNames search answered by a small
 * HTTP server in the test.
 */
public class EditorAppTest {
    /**
     * Row 0 is London in the United Kingdom and row 1 is London in Canada; the reply is the same
     * whatever the query or maxRows asks for.
     */
    private static final String REPLY = "<geonames><geoname><name>London</name><countryName>United Kingdom</countryName>"
            + "<lat>51.5</lat><lng>-0.12</lng><timezone dstOffset=\"0.0\">Europe/London</timezone></geoname>"
            + "<geoname><name>London</name><countryName>Canada</countryName>"
            + "<lat>42.98</lat><lng>-81.23</lng><timezone>America/Toronto</timezone></geoname></geonames>";
    private static String url;
    /**
     * Written by the server's handler thread and read by the test thread.
     */
    private static volatile String query;
    private static JList<?> cities;
    private static AbstractButton findCity;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/search", exchange -> {
            query = exchange.getRequestURI().getQuery();
            byte[] body = REPLY.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        // window polls because the frame may show only after main returns.
        EditorApp.main(new String[0]);
        Window frame = window(JFrame.class);
        cities = (JList<?>) find(frame, "lstCities");
        findCity = (AbstractButton) find(frame, "Find City");
    }

    @Test
    public void startShowsTheCityListAndFindCity() {
        assertTrue(cities.isShowing());
        assertTrue(findCity.isShowing());
    }

    @Test
    public void findSearchesGeonamesAndShowsTheResults() throws Exception {
        JOptionPane pane = openFindCity(null);
        JTable table = search(pane, "New York", 2, "/search");
        // The space is encoded as + and the username is the default, since no test sets
        // geonames.username.
        assertEquals("q=New+York&maxRows=2&style=FULL&username=demo", query);
        onEdt(() -> {
            assertEquals(2, table.getRowCount());
            assertEquals("Name", table.getColumnName(0));
            assertEquals("Timezone", table.getColumnName(4));
            Object[] row = { "London", "Canada", 42.98, -81.23, "America/Toronto" };
            for ( int column = 0; column<row.length; column++ )
                assertEquals(row[column], table.getValueAt(1, column));
        });
        close(pane, JOptionPane.CANCEL_OPTION);
    }

    @Test
    public void aFailedSearchLeavesTheTableEmpty() throws Exception {
        JOptionPane pane = openFindCity(null);
        search(pane, "London", 10, "/search");
        // The earlier search fills the table, so an empty table here shows it was cleared;
        // /nothing has no context on the server, so the request fails.
        JTable table = search(pane, "London", 10, "/nothing");
        onEdt(() -> {
            assertEquals(0, table.getRowCount());
            assertEquals(Cursor.DEFAULT_CURSOR, find(pane, "Form").getCursor().getType());
        });
        close(pane, JOptionPane.CANCEL_OPTION);
    }

    @Test
    public void okAddsTheSelectedCityAndNothingWithoutSelection() throws Exception {
        int size = cities.getModel().getSize();
        JOptionPane pane = openFindCity(null);
        JTable table = search(pane, "London", 10, "/search");
        // Row 0 is the United Kingdom entry that the assertions below expect.
        onEdt(() -> table.setRowSelectionInterval(0, 0));
        close(pane, JOptionPane.OK_OPTION);
        assertEquals(size + 1, cities.getModel().getSize());
        City city = (City) cities.getModel().getElementAt(size);
        assertEquals("London", city.getName());
        assertEquals(51.5, city.getLat(), 0);
        assertEquals(-0.12, city.getLong(), 0);
        assertEquals("Europe/London", city.getTimezone());

        // A second search with no row selected, then OK, must leave the list size unchanged.
        pane = openFindCity(null);
        search(pane, "London", 10, "/search");
        close(pane, JOptionPane.OK_OPTION);
        assertEquals(size + 1, cities.getModel().getSize());
    }

    @Test
    public void findCityStartsFromTheSelectedCity() throws Exception {
        JOptionPane pane = openFindCity(null);
        search(pane, "Paris", 10, "/search");
        close(pane, JOptionPane.CANCEL_OPTION);
        // Nothing is selected, so the panel keeps the last search text but shows no results.
        pane = openFindCity(null);
        JTable table = (JTable) find(pane, "tblGeonames");
        JTextField tfCity = (JTextField) find(pane, "tfCity");
        onEdt(() -> {
            assertEquals("Paris", tfCity.getText());
            assertEquals(0, table.getRowCount());
        });
        close(pane, JOptionPane.CANCEL_OPTION);

        City city = new City();
        city.setName("Oslo");
        onEdt(() -> ((DefaultListModel<City>) cities.getModel()).addElement(city));
        pane = openFindCity(city);
        onEdt(() -> assertEquals("Oslo", tfCity.getText()));
        close(pane, JOptionPane.CANCEL_OPTION);
    }

    private static JOptionPane openFindCity(City selected) throws Exception {
        onEdt(() -> {
            // Clearing first means a value absent from the list leaves nothing selected, not the
            // previous selection.
            cities.clearSelection();
            cities.setSelectedValue(selected, false);
        });
        // invokeLater rather than invokeAndWait, because the modal dialog keeps the click from
        // returning until it closes.
        SwingUtilities.invokeLater(findCity::doClick);
        return (JOptionPane) find(window(JDialog.class), null);
    }

    /** Waits for a window of the type to show. */
    private static Window window(Class<? extends Window> type) throws Exception {
        // Up to 100 tries 100 ms apart, about ten seconds, before failing.
        for ( int i = 0; i<100; i++ ) {
            for ( Window window : Window.getWindows() )
                if ( type.isInstance(window) && window.isShowing() )
                    return window;
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Searches as Enter in the City field does: it clicks Find. */
    private static JTable search(JOptionPane pane, String text, int max, String path) throws Exception {
        // getGeonames reads the property on each call, so the path chosen here decides whether the
        // next search is answered.
        System.setProperty("geonames.url", url + path);
        onEdt(() -> {
            ((JTextField) find(pane, "tfCity")).setText(text);
            ((JSpinner) find(pane, "spMax")).setValue(max);
            ((JTextField) find(pane, "tfCity")).postActionEvent();
        });
        // Two empty round trips through the event queue let events the search posted, and any they
        // post in turn, run before the table is read.
        onEdt(() -> { });
        onEdt(() -> { });
        return (JTable) find(pane, "tblGeonames");
    }

    private static void close(JOptionPane pane, int option) throws Exception {
        // Setting the value ends the modal dialog, and showConfirmDialog returns this option to
        // findCity.
        onEdt(() -> pane.setValue(option));
        // One more round trip lets findCity finish, so an OK has added its city before the test
        // checks the list.
        onEdt(() -> { });
    }

    private static void onEdt(Runnable runnable) throws Exception {
        // An exception in the runnable, including a failed assertion, comes back wrapped in
        // InvocationTargetException and fails the test.
        SwingUtilities.invokeAndWait(runnable);
    }

    /** Finds a component by name, a button by its text, or with a null name the JOptionPane. */
    private static Component find(Component component, String name) {
        // ?: binds looser than || and &&, so when a name is given, either the component's name or
        // a button's text may match.
        if ( name==null ? component instanceof JOptionPane : name.equals(component.getName())
                || component instanceof AbstractButton && name.equals(((AbstractButton) component).getText()) )
            return component;
        // Searches depth first through the children and returns the first match, or null when none
        // matches.
        if ( component instanceof Container )
            for ( Component child : ((Container) component).getComponents() ) {
                Component found = find(child, name);
                if ( found!=null )
                    return found;
            }
        return null;
    }
}
