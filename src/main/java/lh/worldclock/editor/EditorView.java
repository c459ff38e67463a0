/*
 * Shows the editable city list in a frame whose toolbar has one button that runs findCity.
 * findCity opens a modal dialog around one reused search panel, seeds it from the list's
 * selection, and on OK appends the panel's chosen city to the list model.
 */
package lh.worldclock.editor;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import lh.worldclock.config.schema.City;

import org.jdesktop.application.Action;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The editor's main window: its list of cities, and Find City to add one found on GeoNames.
 */
public class EditorView extends FrameView {
    private final DefaultListModel<City> cities = new DefaultListModel<City>();
    private final JList<City> lstCities = new JList<City>(cities);
    /**
     * One panel serves every dialog, so its contents carry over between openings; the tests see
     * the last search text return when nothing is selected.
     */
    private final FindCityPanelGeoname findCityPanel = new FindCityPanelGeoname();

    public EditorView(SingleFrameApplication app) {
        super(app);
        lstCities.setName("lstCities"); // NOI18N
        lstCities.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // The cast needs the model to hold only City objects; London at 51.5, -0.12 in
                // Europe/London renders as "London  51.5, -0.12  Europe/London".
                City city = (City) value;
                return super.getListCellRendererComponent(list, city.getName() + "  " + city.getLat() + ", " // NOI18N
                        + city.getLong() + "  " + city.getTimezone(), index, isSelected, cellHasFocus); // NOI18N
            }
        });
        JToolBar toolBar = new JToolBar();
        // The @Action method findCity becomes a Swing Action, so the button shows that action's
        // text and calls findCity.
        toolBar.add(getContext().getActionMap(this).get("findCity")); // NOI18N
        setToolBar(toolBar);
        JScrollPane scrollPane = new JScrollPane(lstCities);
        scrollPane.setPreferredSize(new Dimension(480, 240));
        setComponent(scrollPane);
    }

    @Action
    public void findCity() {
        // With nothing selected, getSelectedValue gives null.
        findCityPanel.resetWith(lstCities.getSelectedValue());
        if ( JOptionPane.showConfirmDialog(getFrame(), findCityPanel, getResourceMap().getString("findCity.Action.text"), // NOI18N
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE)==JOptionPane.OK_OPTION ) {
            City city = findCityPanel.getSelectedCity();
            // OK with no city chosen in the panel adds nothing.
            if ( city!=null )
                cities.addElement(city);
        }
    }
}
