/*
 * Describes one numbered entry inside a folder, with its name, folder number and source, and
 * computes a two-byte form of its number at construction. intToHexByteArray splits the number's
 * hex text into bytes, and the constructor left-pads the result to two bytes. setNumber does not
 * recompute byteNo, so the bytes keep the number given to the constructor.
 */
package dravoria.polytron.com.polytronaudioconnect.models;

public class file {
    private int number ;//urutan
    private String name;
    private int foldernumber;//dalam folder nya
    private String source;
    byte[] byteNo = new byte[2];

    public file(int number, String name, int folderNumber, String source) {
        this.number = number;
        this.name = name;
        this.foldernumber=folderNumber;
        this.source=source;

        byte[] paketBytenumber = intToHexByteArray(number);

        // Example: 5 gives hex "5", padded to "05", one byte {0x05}, stored as {0x00, 0x05};
        // 0x1234 gives {0x12, 0x34}; 0 gives {0x00, 0x00}.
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

    public void setNumber(int number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFoldernumber() {
        return foldernumber;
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
     * parsed in base 16 and narrowed to a byte, so "ff" becomes -1.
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
