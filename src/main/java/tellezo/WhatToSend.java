package tellezo;

/**
* Clase para crear un obj con booleanos que indican si enviar ciertas cosas
*/
class WhatToSend {
    boolean PlacaES = false;
    boolean ConfigPreat = false;
    boolean ProgGral = false;
    boolean AgendaIndividual = false;
    boolean AgendaGeneral = false;
}
