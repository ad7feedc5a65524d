package com.beldetia.webservices.service;

public interface ServiceId {
    String JWSTASKMANAGER = "jws-taskmanager";
    String JWSIO = "jwsio";
    String JWSDB = "jwsdb";
    String JWSMARKUSH = "jws-markush";
    String JWSCALCULATIONS = "jws-calculations";
    String JWSREACTOR = "jws-reactor";
    String JWSCHECKERFIXER = "jws-checker-fixer";
    String JWSSTRUCTUREMANIPULATION = "structure-manipulation";
}
