/*
 * Hides a password by shifting each character 14 plus twice its index; decrypt subtracts the same
 * amount, so the two methods undo each other.
 */
package tellezo;

/**
* Algoritmo para ocultar claves simples ingresadas al configurar
*/
class PassCrypt {

    static final int SHIFT = 14;
    static final int SHIFT_PER_POSITION = 2;
    
    public static String encrypt(String pass) {
        String ret = "";
        for (int i = 0; i < pass.length(); i++) {
            // For "ab": 'a' shifts by 14, 'b' by 16. The char cast wraps modulo 65536, and decrypt
            // wraps back the same way.
            ret += (char)(pass.charAt(i) + SHIFT + (i * SHIFT_PER_POSITION));
        }
        return ret;
    }

    public static String decrypt(String pass) {
        String ret = "";
        for (int i = 0; i < pass.length(); i++) {
            ret += (char)(pass.charAt(i) - SHIFT - (i * SHIFT_PER_POSITION));
        }
        return ret;
    }
}
