/*
 * Holds one income or expense record: an id, date, time, income, expense and description, with
 * both amounts kept as strings.
 */
package top.ixvelia.rmbnote;

public class Data {
    //唯一标识
    private int id;
    //收入
    private String inCome;
    //支出
    private String export;
    //日期
    private String dateTime;
    //当前时间
    private String curTime;
    //备注
    private String intro;

    public Data() {
    }

    /**
     * The argument order puts intro first and differs from the field order. id stays at its
     * default of 0 until setId is called.
     */
    public Data(String intro, String dateTime, String curTime, String inCome, String export) {
        this.intro = intro;
        this.dateTime = dateTime;
        this.curTime = curTime;
        this.inCome = inCome;
        this.export = export;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getCurTime() {
        return curTime;
    }

    public void setCurTime(String curTime) {
        this.curTime = curTime;
    }

    public String getInCome() {
        return inCome;
    }

    public void setInCome(String inCome) {
        this.inCome = inCome;
    }

    public String getExport() {
        return export;
    }

    public void setExport(String export) {
        this.export = export;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }
}
