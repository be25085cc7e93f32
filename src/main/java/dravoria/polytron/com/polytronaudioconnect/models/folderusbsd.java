package dravoria.polytron.com.polytronaudioconnect.models;

/**
 * Describes one numbered listing entry with a name, a source and an int isFolder flag, and
 * computes a two-byte big-endian form of its number at construction in the same way as file.
 * setNumber does not recompute byteNo, so the bytes keep the constructor's number.
 */
public class folderusbsd {
    private int number ;//urutan
    private String name;
    private String source;
    /**
     * An int rather than a boolean; isFolder returns it unchanged.
     */
    int isFolder;
    byte[] byteNo = new byte[2];



    public folderusbsd(int number, String name, int isFolder, String source) {
        this.number = number;
        this.name = name;
        this.isFolder=isFolder;
        this.source=source;

        byte[] paketBytenumber = intToHexByteArray(number);

        // Example: 300 gives hex "12c", padded to "012c", two bytes {0x01, 0x2C} stored as they
        // are; 7 gives one byte and is stored as {0x00, 0x07}.
        if(paketBytenumber.length<2){
            byteNo[0]=(byte)0x00;
            byteNo[1]=paketBytenumber[0];
        }else{
            byteNo[0]=paketBytenumber[0];
            byteNo[1]=paketBytenumber[1];
        }
    }

    public int getNumber() {
        return number;
    }

    public int isFolder() {
        return isFolder;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    /**
     * Returns the internal array itself, so a caller writing to it changes this object's bytes.
     */
    public byte[] getByteNo() {
        return byteNo;
    }

    public String getSource() {
        return source;
    }

    /**
     * Odd-length hex text gets a leading zero so it splits into whole byte pairs; each pair is
     * parsed in base 16 and narrowed to a byte, so "80" becomes -128.
     */
    public static byte[] intToHexByteArray(int data) {

        /*Converts an int into bytes via its hexadecimal string representation.*/
        String result = Integer.toHexString(data);
        if (result.length() % 2 != 0) {
            result = "0" + result;
        }
        int numOfBytes = result.length() / 2;
        byte[] bytes = new byte[numOfBytes];
        for (int i = 0; i < numOfBytes; ++i) {
            bytes[i] = (byte) Integer.parseInt(result.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
