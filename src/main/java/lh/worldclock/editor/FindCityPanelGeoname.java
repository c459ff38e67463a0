/*
 * Lets the user look up places by name through GeonamesWSWrapper and turn the chosen result into a
 * City. The city text and the spinner's maximum feed a lookup whose list of Geoname results
 * replaces the contents of the inner table model, and the table shows one row per result. Pressing
 * Enter in the text field clicks the Find button, so both paths run the same lookup. Callers use
 * resetWith to clear old results before showing the panel and getSelectedCity to read back the
 * chosen row.
 */
package lh.worldclock.editor;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

import lh.worldclock.config.schema.City;
import lh.worldclock.geonames.schema.Geonames.Geoname;
import lh.worldclock.geonames4lhwc.GeonamesWSWrapper;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

public class FindCityPanelGeoname extends JPanel {
    /**
     * Shared immutable empty list; update copies its argument into the model's own list, so
     * passing this never tries to modify it.
     */
    private static final List<Geoname> EMPTY_LIST = Collections.emptyList();
    /** Creates new form FindCityPanelGeoname */
    public FindCityPanelGeoname() {
        // initComponents installs a placeholder DefaultTableModel, so the real model must be set
        // after it; model is already built here because field initializers run before this
        // constructor body.
        initComponents();
        tblGeonames.setModel(model);
        tblGeonames.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    /**
     * Clears any previous results; with a null city the text field keeps whatever it last held,
     * otherwise it is prefilled with the city's name.
     */
    public void resetWith(City city) {
        model.update(EMPTY_LIST);
        if ( city!=null )
            tfCity.setText(city.getName());
    }

    /**
     * Returns null when no row is selected; otherwise builds a new City from the selected Geoname,
     * copying name, latitude, longitude and timezone but not the country shown in the table. The
     * view row is used directly as the model index since no sorter is installed.
     */
    public City getSelectedCity() {
        City city = null;
        
        int selectedRow = tblGeonames.getSelectedRow();
        if ( selectedRow>-1 ) {
            Geoname geoname = model.getGeonameAt(selectedRow);
            city = new City();
            city.setName(geoname.getName());
            city.setLat(geoname.getLat());
            city.setLong(geoname.getLng());
            city.setTimezone(geoname.getTimezone());
        }
        return city;
    }

    /**
     * Table model over a private copy of the latest lookup results, with five fixed columns in the
     * order listed in columns.
     */
    private class GeonamesTableModel extends AbstractTableModel {
        List<Geoname> geonames = new ArrayList<Geoname>();
        private String[] columns = {
            "Name","Country", "Latitude", "Longitude", "Timezone" };

        /**
         * Replaces all rows and notifies the table, which clears its selection, so getSelectedCity
         * returns null until the user picks a row again.
         */
        public void update(List<Geoname> list) {
            geonames.clear();
            geonames.addAll(list);
            fireTableDataChanged();
        }

        public Geoname getGeonameAt(int row) {
            return geonames.get(row);
        }

        public int getRowCount() {
            return geonames.size();
        }

        public int getColumnCount() {
            return columns.length;
        }

        /**
         * Column index maps to the Geoname getter in the same order as columns; any other index
         * yields null.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            Geoname geoname = geonames.get(rowIndex);
            switch( columnIndex ) {
                case 0: return geoname.getName();
                case 1: return geoname.getCountryName();
                case 2: return geoname.getLat();
                case 3: return geoname.getLng();
                case 4: return geoname.getTimezone();
                default: return null;
            }
        }

        @Override
        public String getColumnName(int column) {
            return columns[column];
        }
    }

    private GeonamesTableModel model = new GeonamesTableModel();

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jLabel1 = new JLabel();
        tfCity = new JTextField();
        jLabel2 = new JLabel();
        spMax = new JSpinner();
        jScrollPane1 = new JScrollPane();
        tblGeonames = new JTable();
        btnFind = new JButton();

        setName("Form"); // NOI18N

        ResourceMap resourceMap = Application.getInstance(EditorApp.class).getContext().getResourceMap(FindCityPanelGeoname.class);
        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        tfCity.setText(resourceMap.getString("tfCity.text")); // NOI18N
        tfCity.setName("tfCity"); // NOI18N
        tfCity.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tfCityActionPerformed(evt);
            }
        });

        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N

        // Maximum result count for a lookup: starts at 10 and ranges from 1 to 100 in steps of 1.
        spMax.setModel(new SpinnerNumberModel(10, 1, 100, 1));
        spMax.setName("spMax"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        tblGeonames.setModel(new DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        tblGeonames.setName("tblGeonames"); // NOI18N
        jScrollPane1.setViewportView(tblGeonames);

        btnFind.setText(resourceMap.getString("btnFind.text")); // NOI18N
        btnFind.setName("btnFind"); // NOI18N
        btnFind.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnFindActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                        .addComponent(jScrollPane1, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 414, Short.MAX_VALUE)
                        .addGroup(Alignment.LEADING, layout.createSequentialGroup()
                            .addComponent(jLabel1)
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addComponent(tfCity, GroupLayout.DEFAULT_SIZE, 318, Short.MAX_VALUE)
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addComponent(btnFind))
                        .addGroup(Alignment.LEADING, layout.createSequentialGroup()
                            .addComponent(jLabel2)
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addComponent(spMax, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE)))
                    .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabel1)
                        .addComponent(tfCity, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(btnFind))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabel2)
                        .addComponent(spMax, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 218, Short.MAX_VALUE)
                    .addContainerGap())
        );
    }

    /**
     * Shows the wait cursor first, then defers the lookup with invokeLater so the cursor change
     * can take effect before the lookup runs on the event thread; the results replace the table
     * rows and the default cursor is restored afterwards. The spinner value casts to Integer
     * because its model was built from int values.
     */
    private void btnFindActionPerformed(ActionEvent evt) {
        setCursor( Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                model.update(GeonamesWSWrapper.getGeonames(tfCity.getText(), (Integer) spMax.getValue()));
                setCursor( Cursor.getDefaultCursor());
            }
        });
    }

    /**
     * Enter in the city field takes the same path as the Find button by clicking it
     * programmatically on a later event-queue turn.
     */
    private void tfCityActionPerformed(ActionEvent evt) {
        SwingUtilities.invokeLater(new Runnable() { public void run() {
            btnFind.doClick();
        }});
    }

    /**
     * Components created in initComponents; tfCity and spMax supply the lookup's query and limit,
     * and tblGeonames displays model.
     */
    private JButton btnFind;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JScrollPane jScrollPane1;
    private JSpinner spMax;
    private JTable tblGeonames;
    private JTextField tfCity;

}
