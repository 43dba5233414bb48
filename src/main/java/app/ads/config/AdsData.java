/*
 * Plain holder pairing a date string with a click count; toString quotes the date, e.g. date "x"
 * and 3 clicks print AdsData{date='x', clickNum=3}.
 */
package app.ads.config;

public class AdsData {
    public String date;
    public int clickNum;

    public AdsData(String date, int clickNum) {
        this.date = date;
        this.clickNum = clickNum;
    }

    @Override
    public String toString() {
        return "AdsData{" + "date='" + date + '\'' + ", clickNum=" + clickNum + '}';
    }
}
