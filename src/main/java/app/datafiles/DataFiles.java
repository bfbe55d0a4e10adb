package app.datafiles;

/**
 * Tên file dữ liệu đã mã hóa (zip) và file chỉ mục chứa mã băm của từng file.
 */
public abstract class DataFiles {

    /**
     * Each row pairs the encrypted zip archive with its index file; setup reads row 0 only.
     */
    public final static String[][] fileNames = {
            {"data.dat", "data.idx"}
    };

}
