/*
 * Stand-in for SMSSDK (MobTech), written for this project: no SMS service here, only the country
 * table. A country id is its dialling code padded to four digits (e.g. "0086"); getCountry gives
 * {name, dialling code} (e.g. {"China", "86"}) or null for an unknown id.
 */
package cn.smssdk;

public class SMSSDK {

    /** {id, name, dialling code} */
    private static final String[][] COUNTRIES = {
            {"0086", "China", "86"},
            {"0852", "Hong Kong", "852"},
            {"0001", "United States", "1"},
            {"0044", "United Kingdom", "44"},
            {"0081", "Japan", "81"},
            {"0082", "South Korea", "82"},
            {"0049", "Germany", "49"},
            {"0033", "France", "33"},
            {"0091", "India", "91"},
            {"0061", "Australia", "61"},
    };

    public static String[] getCountry(String id) {
        for (String[] country : COUNTRIES) {
            if (country[0].equals(id)) {
                return new String[]{country[1], country[2]};
            }
        }
        return null;
    }

    /** The ids of all countries in the table, in table order (stand-in accessor). */
    public static String[] getCountryIds() {
        String[] ids = new String[COUNTRIES.length];
        for (int i = 0; i < COUNTRIES.length; i++) {
            ids[i] = COUNTRIES[i][0];
        }
        return ids;
    }
}
