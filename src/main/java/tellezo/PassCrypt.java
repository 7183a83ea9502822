package tellezo;

/**
* Algoritmo para ocultar claves simples ingresadas al configurar
*/
class PassCrypt {

    static final int MAGIC1 = 14;
    static final int MAGIC2 = 2;
    
    public static String encrypt(String pass) {
        String ret = "";
        for (int i = 0; i < pass.length(); i++) {
            ret += (char)(pass.charAt(i) + MAGIC1 + (i * MAGIC2));
        }
        return ret;
    }

    public static String decrypt(String pass) {
        String ret = "";
        for (int i = 0; i < pass.length(); i++) {
            ret += (char)(pass.charAt(i) - MAGIC1 - (i * MAGIC2));
        }
        return ret;
    }
}
