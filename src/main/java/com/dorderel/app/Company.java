/*
 * Turns the server address passed to init into about three hundred and sixty static feature flags,
 * then combines those flags into per-feature answers for the rest of the app. init lower-cases the
 * address and sets each flag when the address contains that flag's pattern; apart from the six
 * ...App flags, which come from the fixed package name, nothing else assigns these flags, so they
 * read false until init runs. Plain getters return one flag, grouped getters such as isOmega,
 * isBaseRetec or isBaseQualityDoors OR several flags, and the module methods (hasActas,
 * sixUserCode, isBasicMainView and the like) OR those again. Separate state caches the latest
 * DateSyncAvisos row, filled lazily from the database and written back by setLastAvisosSync, plus
 * one flag set at runtime through setEngraseArticulo.
 */
package com.dorderel.app;

import com.dorderel.data.DatabaseHelper;
import com.dorderel.models.DateSyncAvisos;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.TipoParte;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.Calendar;
import java.util.Date;

/**
 * Every member is static, so the flags are shared by the whole process: one init call configures
 * every caller, and a later init call with another address replaces each address-based flag in one
 * pass.
 */
public class Company {

    /*****************
     Especial begins
     *****************/

    private static final String appName = "com.dorderel.app";
    /**
     * This is the only flag without the is prefix; callers read it through isDomoElevacion. Like
     * the other address-based flags it stays false until init runs.
     */
    private static boolean domoelevacionpda;
    private static boolean isABA;
    private static boolean isABC;
    private static boolean isAITANAWeb;
    private static boolean isAL2Gruas;
    private static boolean isAPM;
    private static boolean isAZOR;
    private static boolean isAbelift;
    private static boolean isAbex;
    private static boolean isAcsa;
    private static boolean isAesur;
    private static boolean isAicon;
    private static boolean isAisdel;
    private static boolean isAitana;
    private static boolean isAkasha;
    private static boolean isAlandalus;
    private static boolean isAlapont;
    private static boolean isAlapontSL;
    private static boolean isAlapontfr;
    private static boolean isAlbiol;
    private static boolean isAlcala;
    private static boolean isAlfonsoCirera;
    private static boolean isAltair;
    private static boolean isAmsa;
    private static boolean isAndes;
    private static boolean isAntonino;
    private static boolean isAplus;
    private static boolean isArcangel;
    private static boolean isArga;
    private static boolean isArquitecturaysentido;
    private static boolean isArtel;
    private static boolean isAsbages;
    private static boolean isAscel;
    private static boolean isAscensa;
    private static boolean isAscensoresMarin;
    private static boolean isAscensur;
    private static boolean isAscentec;
    private static boolean isAsgonza;
    private static boolean isAsmen;
    private static boolean isAsmon;
    private static boolean isAso;
    /**
     * The six ...App flags are derived from the constant appName inside init rather than from the
     * address, so repeated init calls with different addresses always give them the same values.
     */
    private static boolean isAsoApp;
    private static boolean isAstura;
    private static boolean isAsvall;
    private static boolean isAswen;
    private static boolean isAsymosa;
    private static boolean isAti;
    private static boolean isAtor;
    private static boolean isAtp;
    private static boolean isAutesa;
    private static boolean isAutesaApp;
    private static boolean isAutomatismosHuelva;
    private static boolean isAzAutomatismos;
    private static boolean isBSE;
    private static boolean isBadescu;
    private static boolean isBahia;
    /**
     * init keeps this false when the address contains elevabalearpda, because that text also
     * contains balearpda; such an address sets isElevabal instead.
     */
    private static boolean isBalear;
    private static boolean isBamasa;
    private static boolean isBataller;
    private static boolean isBcn;
    private static boolean isBeltran;
    private static boolean isBertako;
    private static boolean isBidasoa;
    private static boolean isBidea;
    private static boolean isBosa;
    private static boolean isBosaWB;
    private static boolean isCCMedico;
    private static boolean isCORCAN;
    private static boolean isCSevilla;
    private static boolean isCamprubi;
    private static boolean isCamprubiDorderelE;
    /**
     * An address containing omegacanariaspda also contains canariaspda, so init excludes it here
     * and such an address sets isOmegaCanarias (and isOmega) instead.
     */
    private static boolean isCanarias;
    private static boolean isCardener;
    private static boolean isCarlos;
    private static boolean isCarrillo;
    private static boolean isCartagena;
    private static boolean isCasado;
    private static boolean isCatalanaGrup;
    private static boolean isCentral;
    private static boolean isCiasur;
    private static boolean isCidesur;
    private static boolean isCisan;
    private static boolean isCleverlift;
    private static boolean isCoinsa;
    private static boolean isCondal;
    private static boolean isCotaCero;
    private static boolean isCoyma;
    private static boolean isCume24;
    private static boolean isCysa;
    private static boolean isDaber;
    private static boolean isDasan;
    private static boolean isDelval;
    private static boolean isDelvalERP;
    private static boolean isDemo;
    private static boolean isDemoChile;
    private static boolean isDepablos;
    private static boolean isDepablosERP;
    private static boolean isDermisa;
    private static boolean isDictator;
    private static boolean isDomingo;
    private static boolean isDomotech;
    private static boolean isDoorsLift;
    private static boolean isDuccar;
    private static boolean isDuplex;
    private static boolean isDurango;
    private static boolean isEC;
    private static boolean isEMSI;
    private static boolean isEbyp;
    private static boolean isEdelPeru;
    private static boolean isEdeva;
    private static boolean isElcanLasso;
    private static boolean isElco;
    private static boolean isElectricidadAragon;
    private static boolean isElectron;
    private static boolean isEleicon;
    private static boolean isElevaMediterraneo;
    private static boolean isElevabal;
    private static boolean isElevador;
    private static boolean isElevalia;
    private static boolean isElevamon;
    private static boolean isElevan;
    private static boolean isElevaris;
    private static boolean isElevatex;
    private static boolean isElevia;
    private static boolean isEleviaLevante;
    private static boolean isEleviaMurcia;
    private static boolean isEleymanApp;
    private static boolean isElite;
    private static boolean isEnier;
    private static boolean isEpsilon;
    private static boolean isEquipoDeAutomatismos;
    private static boolean isErsce;
    private static boolean isEsfera;
    private static boolean isEuroAscensores;
    private static boolean isEuromontajes;
    private static boolean isEverest;
    private static boolean isExcel;
    private static boolean isExcelsior;
    private static boolean isExtinsa;
    private static boolean isFersa;
    private static boolean isFit;
    private static boolean isFocsa;
    private static boolean isFramidasa;
    private static boolean isGallex;
    private static boolean isGaru;
    private static boolean isGeXXI;
    private static boolean isGeval;
    private static boolean isGomezHidalgo;
    private static boolean isGopla;
    private static boolean isGrana;
    private static boolean isGta;
    private static boolean isGtc;
    private static boolean isGyH;
    private static boolean isHeras;
    private static boolean isHerclem;
    private static boolean isHerco;
    private static boolean isHidrolift;
    private static boolean isHispalis;
    private static boolean isHoistEngineering;
    private static boolean isIMCA;
    private static boolean isISL;
    private static boolean isIasa;
    private static boolean isIbasa;
    private static boolean isIberGruas;
    private static boolean isIberia;
    private static boolean isIberoascensores;
    private static boolean isIlles;
    private static boolean isImeleva;
    private static boolean isInapelsa;
    private static boolean isInapelsaApp;
    private static boolean isIncendia;
    private static boolean isInel;
    private static boolean isIneon;
    private static boolean isIngesor;
    private static boolean isIngesorWeb;
    private static boolean isInmape;
    private static boolean isIntegra;
    private static boolean isIntegral;
    private static boolean isIntegramatic;
    private static boolean isInyman;
    private static boolean isInymanApp;
    private static boolean isJaDelCampo;
    private static boolean isJaca;
    private static boolean isJansana;
    private static boolean isJarama;
    private static boolean isJican;
    private static boolean isJohima;
    private static boolean isJuber;
    private static boolean isKarbar;
    private static boolean isKeyLift;
    private static boolean isKony;
    private static boolean isKronolift;
    private static boolean isLCM;
    private static boolean isLaHulla;
    private static boolean isLaplana;
    private static boolean isLazaro;
    private static boolean isLevagalia;
    private static boolean isLevelMurcia;
    private static boolean isLezama;
    private static boolean isLiftsquality;
    private static boolean isLimarlift;
    private static boolean isLinde;
    private static boolean isMaber;
    private static boolean isMaberCat;
    private static boolean isMacPuarsa;
    private static boolean isMaepa;
    private static boolean isMaferCat;
    private static boolean isMagar;
    private static boolean isMagg;
    private static boolean isMalift;
    /**
     * The pattern for this flag, maninterpdaerp, contains the text maninterpda, so any address
     * that sets isManinter also sets isGopla and therefore hasExtintores.
     */
    private static boolean isManinter;
    private static boolean isMansergas;
    private static boolean isMar;
    private static boolean isMarenostrum;
    private static boolean isMecano;
    private static boolean isMecleven;
    private static boolean isMelco;
    private static boolean isMeleva;
    private static boolean isMhanLift;
    private static boolean isMitopu;
    private static boolean isMobiliteg;
    private static boolean isMoncayo;
    private static boolean isMoovintec;
    private static boolean isMpChequia;
    private static boolean isMpPolonia;
    private static boolean isNeuliftInmape;
    private static boolean isNexoted;
    private static boolean isNorte;
    private static boolean isNorthrop;
    private static boolean isNtci;
    private static boolean isNube;
    private static boolean isOBL;
    private static boolean isOELCUN;
    private static boolean isOctavio;
    /**
     * Matched on the bare substring omega, so an address with a regional Omega pattern, for
     * example one containing omegapdabilbao or omegatarracopda, sets this field as well as its
     * regional flag.
     */
    private static boolean isOmega;
    private static boolean isOmegaAlicante;
    private static boolean isOmegaBilbao;
    private static boolean isOmegaCanarias;
    private static boolean isOmegaGijon;
    private static boolean isOmegaSanSebastian;
    private static boolean isOmegaTarraco;
    private static boolean isOmegaVitoria;
    private static boolean isOmicron;
    private static boolean isOnLevel;
    private static boolean isOndo;
    private static boolean isOrban;
    private static boolean isOronaDemo;
    private static boolean isOronaMalta;
    private static boolean isPac;
    private static boolean isPadilla;
    private static boolean isPanebianco;
    private static boolean isPascual;
    private static boolean isPhilbert;
    private static boolean isPlamber;
    private static boolean isPlenoVivir;
    private static boolean isPolo;
    private static boolean isPortesFernandez;
    private static boolean isPortesPac;
    private static boolean isPortisa;
    private static boolean isPrim;
    private static boolean isPrincipat;
    private static boolean isPrisma;
    private static boolean isPuertasJurado;
    private static boolean isPuertasSap;
    private static boolean isPulsa;
    private static boolean isPulse;
    private static boolean isQascensores;
    private static boolean isQualityDoors;
    private static boolean isQualityLimp;
    private static boolean isQuicklift;
    private static boolean isRPA;
    private static boolean isRac;
    private static boolean isRamaseGa;
    private static boolean isRamasest;
    private static boolean isRcApp;
    private static boolean isReco;
    private static boolean isReincar;
    private static boolean isRekalde;
    private static boolean isRetec;
    private static boolean isRevizo;
    private static boolean isRpaAutmatismos;
    private static boolean isRubori;
    private static boolean isRuiz;
    private static boolean isRycam;
    private static boolean isSTI;
    private static boolean isSalou;
    private static boolean isSamar;
    private static boolean isSarek;
    private static boolean isScoteclift;
    private static boolean isSeguri;
    private static boolean isSenkel;
    private static boolean isSerki;
    private static boolean isSerkiERP;
    private static boolean isServel;
    private static boolean isServiates;
    private static boolean isServicon;
    private static boolean isServipresion;
    private static boolean isServoValles;
    private static boolean isSesElevacion;
    private static boolean isSetel;
    private static boolean isSigma;
    private static boolean isSigmaLift;
    private static boolean isSiyr;
    private static boolean isSol;
    private static boolean isSolber;
    private static boolean isSoler;
    private static boolean isSolucionsVerticals;
    private static boolean isSolutionLift;
    private static boolean isSolver;
    private static boolean isSorecar;
    private static boolean isSoren;
    private static boolean isSorenEnergia;
    private static boolean isStg;
    private static boolean isSuit;
    private static boolean isSyl;
    private static boolean isTarazona;
    private static boolean isTeams;
    private static boolean isTecnolift;
    private static boolean isTecvalift;
    private static boolean isTeide;
    private static boolean isTesla;
    private static boolean isToplevel;
    private static boolean isTsi;
    private static boolean isTuria;
    /**
     * The text catalanagruppda contains uppda, so init tests for it explicitly; an address
     * containing catalanagruppda sets isCatalanaGrup and leaves this flag false.
     */
    private static boolean isUp;
    private static boolean isUrbil;
    private static boolean isUtebo;
    private static boolean isValida;
    private static boolean isValls;
    private static boolean isValverde;
    private static boolean isVertitec;
    private static boolean isVilber;
    private static boolean isXipdor;
    private static boolean isYelamos;
    private static boolean isZaragoza;
    private static boolean isZaragozaERP;
    private static boolean isZergonsa;
    private static boolean isZuatzu;
    private static boolean isAcaf;
    private static boolean isCOPAS;
    private static boolean isCepa;
    private static boolean isEuroAscenseurs;
    private static boolean isClime;
    private static boolean isLoire;
    private static boolean isEmr;
    private static boolean isVolt;
    private static boolean isA2P;
    private static boolean isVars;
    private static boolean isA2a;
    private static boolean isELS;
    private static boolean isTechlift;
    private static boolean isElectrolift;
    private static boolean isA2PAPP;
    private static boolean isAag;
    private static boolean isAveho;
    private static boolean isAfem;
    private static boolean isUptimal;
    private static boolean isMTR;
    private static boolean isAbf;
    private static boolean isPicard;

    /*****************
     init
     *****************/
    // Activa los indicadores de cada empresa según la dirección del servidor
    public static void init(String dir) {
        // A null dir throws NullPointerException here, before any flag changes. Lower-casing lets
        // the lower-case patterns below match an address however it is capitalised; a pattern
        // written with an upper-case letter could never match.
        dir = dir.toLowerCase();
        // The six app flags come from the fixed package name, not from the server address. With
        // "com.dorderel.app" none of the substrings match, so all six are false and getRootPath
        // returns ".dorderel".
        isEleymanApp = appName.toLowerCase().contains("eleyman");
        // isInapelsaApp and isRcApp test the shortest substrings, three and two letters, so they
        // are the easiest to match by accident if the package name changes.
        isInapelsaApp = appName.toLowerCase().contains("ina");
        isAutesaApp = appName.toLowerCase().contains("autesa");
        isInymanApp = appName.toLowerCase().contains("inyman");
        // getRootPath and getNewVersionCheckUrl test isRcApp first, so if rc and another of these
        // substrings both occurred in the package name, the rc settings would win.
        isRcApp = appName.toLowerCase().contains("rc");
        isAsoApp = appName.toLowerCase().contains("aso");

        // From here on each flag is a plain String.contains test on the lower-cased address. Tests
        // are independent, so overlapping patterns can leave several flags true at once. Only a
        // few assignments exclude a longer pattern on purpose, as isUp, isBalear and isCanarias
        // do.
        isInmape = dir.contains("inmapepda");
        isSerkiERP = dir.contains("serkipda");
        isHerco = dir.contains("hercopda");
        // Two patterns set isGopla. Because maninterpdaerp contains maninterpda, an address
        // containing maninterpdaerp sets both isGopla and isManinter.
        isGopla = dir.contains("goplapda") || dir.contains("maninterpda");
        isPolo = dir.contains("polopda");
        // isInyman and isAutesa are set independently, but isInyman() ORs them. An address
        // containing autesapda therefore answers true to isInyman() while this field stays false.
        isInyman = dir.contains("inyman");
        isAlapont = dir.contains("alapont");
        isBosa = dir.contains("binsabosa");
        // The pattern teams is a common word, so any address whose host or path contains it turns
        // the flag on.
        isTeams = dir.contains("teams");
        isPlamber = dir.contains("plamberpda");
        isSiyr = dir.contains("siyrpda");
        isEuroAscensores = dir.contains("euroascensorespda");
        isSerki = dir.contains("serki*");
        isMagar = dir.contains("magarpda");
        isAntonino = dir.contains("antonino");
        isInapelsa = dir.contains("inapelsa");
        isServel = dir.contains("servel");
        // Either of two patterns sets isIntegral. The first includes scheme, host and port, so it
        // only matches an address written with exactly that text.
        isIntegral = dir.contains("http://host-a.example:443/path-a") || dir.contains("integralpdaweb");
        isBeltran = dir.contains("beltran");
        isIberGruas = dir.contains("ibergruaspda");
        isDoorsLift = dir.contains("doorslift");
        isBidea = dir.contains("bidea");
        isMitopu = dir.contains("mitopupda");
        isJohima = dir.contains("johima");
        isIngesor = dir.contains("ingesor");
        // Either pattern sets isAsvall; asvallpdaweb contains asvall, so the first test alone
        // already decides the result.
        isAsvall = dir.contains("asvall") || dir.contains("asvallpdaweb");
        isRamasest = dir.contains("calderonramasepda");
        isAkasha = dir.contains("akashapda");
        isValls = dir.contains("vallspda");
        isXipdor = dir.contains("xipdorpda");
        isSolutionLift = dir.contains("solutionliftpda");
        isLaHulla = dir.contains("lahullapda");
        isRamaseGa = dir.contains("ramasega");
        isAti = dir.contains("atipda");
        isVertitec = dir.contains("vertitecpda");
        isIberia = dir.contains("iberiapda");
        // The three mppda patterns differ only in their suffix. isMacpuarsa() ORs all three, while
        // checkOlderSessionsToClose and sixUserCode read only the isMacPuarsa field, so mppdapol
        // and mppdache addresses do not reach those two.
        isMacPuarsa = dir.contains("mppdaesp");
        isMpPolonia = dir.contains("mppdapol");
        isMpChequia = dir.contains("mppdache");
        isMecano = dir.contains("mecano");
        isIasa = dir.contains("iasapda");
        isJansana = dir.contains("jansana");
        // As with isAsvall, the second pattern contains the first, so only the samar test affects
        // the result.
        isSamar = dir.contains("samar") || dir.contains("samarpdaweb");
        isHispalis = dir.contains("hispalispda");
        isCamprubi = dir.contains("host-b.example");
        isCamprubiDorderelE = dir.contains("host-c.example:443/path-c");
        isDomingo = dir.contains("domingoerppda");
        // Either of two unrelated substrings sets isElevan, so two different address families
        // share one flag.
        isElevan = dir.contains("elaluza") || dir.contains("elevan");
        isDepablos = dir.contains("adppda()*") || dir.contains("adppdaweb");
        isAswen = dir.contains("aswen");
        isBataller = dir.contains("bataller");
        isRycam = dir.contains("rycam");
        isSoren = dir.contains("sorenpda");
        isSorenEnergia = dir.contains("sorenenergia");
        isAcsa = dir.contains("host-d.example:3001");
        isYelamos = dir.contains("yelamos");
        isPhilbert = dir.contains("philbert");
        isQuicklift = dir.contains("binsaluar");
        isLimarlift = dir.contains("limarlift");
        isMaepa = dir.contains("maepapda");
        isAmsa = dir.contains("amsa");
        isSoler = dir.contains("solerpda");
        isErsce = dir.contains("ersce");
        isAsmon = dir.contains("asmonpda");
        isRubori = dir.contains("rubori");
        isAscentec = dir.contains("ascentecpda");
        isDemoChile = dir.contains("demo-chlpda");
        isEpsilon = dir.contains("epsilon");
        // Any address containing omega sets this field, including every regional Omega pattern
        // below, which each also contain omega.
        isOmega = dir.contains("omega");
        isHidrolift = dir.contains("hidrolift");
        isElevalia = dir.contains("elevaliapda");
        isLazaro = dir.contains("lazaropda");
        isNorte = dir.contains("norte");
        isElco = dir.contains("elcopda");
        isAlapontfr = dir.contains("host-e.example");
        isMagg = dir.contains("maggpda");
        isPanebianco = dir.contains("panebiancopda");
        isElevamon = dir.contains("elevamonpda");
        // Short patterns such as fit, tsi, apm, gtc, norte and central match inside longer words
        // too. For example, an address containing benefit sets isFit.
        isFit = dir.contains("fit");
        isCysa = dir.contains("cysa");
        isDemo = dir.contains("client.demo-host") || dir.contains("demo-engpda");
        isAsymosa = dir.contains("asymosapda");
        isServoValles = dir.contains("servovallespda");
        isGeXXI = dir.contains("gexxipda");
        isSigma = dir.contains("sigmawebpda");
        isGyH = dir.contains("gyhpda");
        isOmicron = dir.contains("omicron");
        isAso = dir.contains("asopda");
        isValverde = dir.contains("valverdepda");
        isMelco = dir.contains("melco") || dir.contains("ascensoresmelcopdaweb");
        isQualityLimp = dir.contains("qualitylimp");
        isJuber = dir.contains("juber");
        isUrbil = dir.contains("urbil");
        isAscensur = dir.contains("host-g.example");
        isTecnolift = dir.contains("tecnoliftpda");
        isRac = dir.contains("racpda");
        // Each regional pattern below contains omega, so each one also sets isOmega. isOmega()
        // then ORs only the Alicante, Bilbao, Gijon, San Sebastian and Vitoria fields with it.
        isOmegaAlicante = dir.contains("omegapdaalicante");
        isOmegaBilbao = dir.contains("omegapdabilbao");
        isOmegaGijon = dir.contains("omegapdagijon");
        isOmegaSanSebastian = dir.contains("omegapdasansebastian");
        isOmegaCanarias = dir.contains("omegacanariaspda");
        isOmegaVitoria = dir.contains("omegapdavitoria");
        isAutesa = dir.contains("autesapda");
        isSol = dir.contains("sol pda");
        isAicon = dir.contains("aiconpda");
        isElevatex = dir.contains("elevatexpda");
        isZaragozaERP = dir.contains("zaragozapdaweb)*");
        isElectricidadAragon = dir.contains("earagonpda");
        isDelvalERP = dir.contains("ascensadelvalpdaweb");
        isLevelMurcia = dir.contains("levelmurciapda");
        isLinde = dir.contains("lindepda");
        isPascual = dir.contains("ascensoresjpascualpdaweb");
        isSTI = dir.contains("stiascensorespda");
        isDurango = dir.contains("durango");
        isLaplana = dir.contains("laplana");
        isTuria = dir.contains("turia");
        isExcelsior = dir.contains("excelsiorpdabw");
        isSeguri = dir.contains("seguripda");
        isLevagalia = dir.contains("levagalia");
        // Either of two unrelated patterns sets isVilber.
        isVilber = dir.contains("vilberpda") || dir.contains("multielevacionpda");
        isMaber = dir.contains("maberpda");
        isCarrillo = dir.contains("carrillopda");
        isMoncayo = dir.contains("moncayopda");
        isIlles = dir.contains("illespda");
        isAPM = dir.contains("apm");
        isEsfera = dir.contains("esfera");
        isMhanLift = dir.contains("mhanlift");
        isAltair = dir.contains("altairpda");
        isSigmaLift = dir.contains("sigmaliftpda");
        isKeyLift  = dir.contains("keyliftpda");
        isStg  = dir.contains("stgpda");
        isZergonsa  = dir.contains("zergonsa");
        isISL = dir.contains("islpda");
        // The isOronaDemo pattern contains the first isDemo pattern assigned above, so any address
        // that sets isOronaDemo also sets the isDemo field.
        isOronaDemo =dir.contains("client.demo-host.example");
        isInel =dir.contains("inelpda") || dir.contains("tornaliftpda");
        isDermisa = dir.contains("dermisa");
        isCume24 = dir.contains("cume24");
        // The pattern elevia matches both elevialevantepda and eleviapda addresses, so isElevia is
        // true alongside either regional flag. The text eleviapda does not occur inside
        // elevialevantepda, so the two regional flags stay separate.
        isElevia = dir.contains("elevia");
        isEleviaLevante = dir.contains("elevialevantepda");
        isEleviaMurcia = dir.contains("eleviapda");
        isBamasa = dir.contains("bamasapda");
        isRekalde= dir.contains("rekaldepda");
        isElectron = dir.contains("electronpda");

        isGaru = dir.contains("garupda");
        isAesur = dir.contains("aesur");
        isOndo = dir.contains("ondopda");
        isDictator = dir.contains("dictatorpda");
        isCasado = dir.contains("casadoweb");
        isMar = dir.contains("ascmarpda");
        isPortisa = dir.contains("portisa");
        isSolber = dir.contains("solber");
        isEC = dir.contains("http://host-h.example/");
        isBidasoa = dir.contains("bidasoapda");
        isServipresion = dir.contains("servipresionpda");
        isMecleven = dir.contains("meclevenpda");
        isLezama = dir.contains("lezamapda");
        isGrana = dir.contains("granapda");
        isAlcala = dir.contains("alcalapda");
        isOctavio = dir.contains("octavioserranopda");
        isCleverlift = dir.contains("cleverliftpda");
        isExcel = dir.contains("excelpda");
        isCidesur = dir.contains("cidesurpda");
        isTecvalift  = dir.contains("tecvalift");
        // Either of two patterns sets isMaberCat. isMaber() later ORs this flag with isMaber and
        // isDaber.
        isMaberCat = dir.contains("mabercat") || dir.contains("mafercatpda");
        isDaber = dir.contains("daber");
        isCoinsa = dir.contains("coinsapda");
        isAlandalus = dir.contains("alandalus");
        // Without the exclusion, a catalanagruppda address would set isUp as well, because its
        // text contains uppda.
        isUp = dir.contains("uppda") && !dir.contains("catalanagruppda");
        isCatalanaGrup = dir.contains("catalanagruppda");
        isBertako = dir.contains("bertakopda");
        isCentral = dir.contains("central");
        isGtc = dir.contains("gtc");
        isGta = dir.contains("gtapda");
        isAlbiol = dir.contains("albiolpda");
        // The pattern levantepda also occurs inside elevialevantepda, so that address sets
        // isAscensa together with isElevia and isEleviaLevante.
        isAscensa = dir.contains("levantepda");
        // Either of two patterns sets isOnLevel.
        isOnLevel = dir.contains("onlevelpda") || dir.contains("tecnivallespda");
        isArcangel = dir.contains("arcangel");
        isKony = dir.contains("konypda");
        // Either of two patterns sets isDuplex; the first is a numeric host with port, so it only
        // matches that exact text.
        isDuplex = dir.contains("203.0.113.10:3001") || dir.contains("duplexpda");
        isEdelPeru  = dir.contains("edelperu");
        isAsgonza  = dir.contains("asgonzapda");
        isJarama  = dir.contains("jaramapda");
        isRevizo  = dir.contains("revizopda");
        isCoyma = dir.contains("coyma");
        isSorecar = dir.contains("sorecarpda");
        isAsbages = dir.contains("asbagespda");
        isTesla = dir.contains("teslapda");
        isAtp = dir.contains("atppda");
        isCarlos = dir.contains("carlospda");
        isValida = dir.contains("validalift");
        isSyl = dir.contains("sylpda") || dir.contains("192.168.10.146");
        isNtci = dir.contains("ntci");
        isGallex = dir.contains("gallexpda");
        isEverest = dir.contains("everest");
        isUtebo = dir.contains("utebopda");
        isDelval = dir.contains(" delvalpda*");
        isAbelift = dir.contains("abeliftpda");
        isTeide = dir.contains("teidepda");
        isPulsa = dir.contains("pulsa");
        isDomotech = dir.contains("domotech");
        isRuiz = dir.contains("ruizpda");
        isEuromontajes = dir.contains("euromontajes");
        isNorthrop = dir.contains("binsanf");
        isEnier = dir.contains("enier");
        isCSevilla = dir.contains("csevilla");
        // An address containing zaragozapdaweb sets this field. isZaragoza and the separate
        // isZaragozaERP flag appear together in several of the module lists below.
        isZaragoza = dir.contains("zaragozapdaweb");
        isKronolift = dir.contains("kronoliftpda");
        isExtinsa = dir.contains("extinsapda");
        isArga = dir.contains("argapda");
        isAitana = dir.contains("aitanapda");
        isAscel = dir.contains("ascelpda");
        isEMSI = dir.contains("emsipda");
        isSesElevacion = dir.contains("seselevacionpda");
        isBadescu = dir.contains("badescupda");
        isTarazona = dir.contains("ascensorestarazonapda");
        isBSE = dir.contains("bselevaciopda");
        isArtel = dir.contains("artelpda");
        isSenkel = dir.contains("senkelpda");
        isHerclem = dir.contains("herclempda");
        isMoovintec = dir.contains("moovintecpda");
        isAtor = dir.contains("atorpda");
        isIberoascensores = dir.contains("iberoascensores");
        isTsi = dir.contains("tsi");
        isSolucionsVerticals = dir.contains("solucionsverticals");
        isIntegra = dir.contains("integrapda");
        isLiftsquality = dir.contains("liftsquality");
        isElcanLasso = dir.contains("elcanlassopda");
        isPrisma = dir.contains("prismapda");
        isSetel = dir.contains("setelpda");
        isEbyp = dir.contains("ebyppda");
        isNube = dir.contains("nubepda");
        isAplus = dir.contains("apluspda");
        isManinter = dir.contains("maninterpdaerp");
        isPrim = dir.contains("primpda");
        isServicon = dir.contains("servicon");
        isBcn  = dir.contains("ascensoresbcnpda");
        isSalou = dir.contains("saloupda");
        isSolver = dir.contains("solverpda");
        isQualityDoors = dir.contains("qualitydoorspda");
        // isMaferCat is assigned false whatever the address, so addresses containing mafercatpda
        // are recognised only through isMaberCat above.
        isMaferCat = false;
        isZuatzu = dir.contains("zuatzupda");
        isOrban = dir.contains("orbanpda");
        isPulse = dir.contains("pulse");
        isMarenostrum = dir.contains("marenostrumpda");
        isCardener = dir.contains("cardenerpda");
        isElite = dir.contains("elitepda");
        isArquitecturaysentido = dir.contains("arquitecturaysentidopda");
        isEdeva = dir.contains("edevapda");
        // The exclusion keeps isBalear and isElevabal apart; without it, an elevabalearpda address
        // would set both.
        isBalear = dir.contains("balearpda") && !dir.contains("elevabalearpda");
        isElevabal = dir.contains("elevabalearpda");
        isCondal = dir.contains("condalpda");
        isCartagena = dir.contains("cartagenapda");
        isRetec = dir.contains("retecpda");
        isAndes = dir.contains("andespda");
        isPlenoVivir = dir.contains("plenovivirpda");
        isAlapontSL = dir.contains("aslpda");
        isOronaMalta = dir.contains("oronamaltapda");
        isPadilla = dir.contains("padillapda");
        isAstura = dir.contains("asturapda");
        isMobiliteg = dir.contains("mobilitegpda");
        isIbasa = dir.contains("ibasapda");
        isQascensores = dir.contains("qascensorespda");
        isEleicon = dir.contains("eleiconpda");
        isSuit = dir.contains("suitpda");
        isAsmen = dir.contains("asmenpda");
        isCisan = dir.contains("cisanpda");
        isNexoted = dir.contains("nexotedpda");
        isEquipoDeAutomatismos = dir.contains("host-a.example:443/path-b");
        isAbex = dir.contains("abexpda");
        isPac = dir.contains("pacpda");
        isPortesPac = dir.contains("pacportespda");
        isElevaMediterraneo = dir.contains("elevamediterraneopda");
        // The exclusion keeps isCanarias false for omegacanariaspda addresses, which set
        // isOmegaCanarias instead.
        isCanarias = dir.contains("canariaspda") && !dir.contains("omegacanariaspda");
        isAzAutomatismos = dir.contains("azautomatismospda");
        isAL2Gruas = dir.contains("al2gruaspda");
        isIncendia = dir.contains("incendiapda");
        isAutomatismosHuelva = dir.contains("automatismoshuelvapda");
        isScoteclift = dir.contains("scotecliftpda");
        isHoistEngineering = dir.contains("hoistengineeringpda");
        isJaca = dir.contains("jacapda");
        isBahia = dir.contains("bahiapda");
        isCotaCero = dir.contains("cotaceropda");
        isOBL = dir.contains("oblpda");
        isAisdel = dir.contains("aisdelpda");
        isCORCAN = dir.contains("gruascorcanpda");
        isCCMedico = dir.contains("ccmedicopda");
        isElevaris = dir.contains("elevarispda");
        isOmegaTarraco = dir.contains("omegatarracopda");
        isDuccar = dir.contains("duccarpda");
        isMalift = dir.contains("maliftpda");
        isHeras = dir.contains("heraspda");
        // The pattern ingesorpda contains ingesor, so any address that sets isIngesorWeb also sets
        // isIngesor.
        isIngesorWeb = dir.contains("ingesorpda");
        isFocsa = dir.contains("focsapda");
        isFramidasa = dir.contains("framidasapda");
        isIMCA = dir.contains("imcapda");
        isAscensoresMarin = dir.contains("ascensoresmarinpda");
        isGomezHidalgo = dir.contains("gomezhidalgopda");
        isAZOR = dir.contains("azorpda");
        isReco = dir.contains("elevacionesrecopda");
        isPrincipat = dir.contains("ascensorsprincipatpda");
        // This flag uses the same pattern as isAitana, so after init the two flags are set or
        // cleared together.
        isAITANAWeb = dir.contains("aitanapda");
        isABC = dir.contains("abcascensorspda");
        isDasan = dir.contains("dasanpda");
        isBosaWB = dir.contains("bosapda");
        isFersa = dir.contains("fersapda");
        isKarbar = dir.contains("karbarpda");
        isReincar = dir.contains("reincarpda");
        isRPA = dir.contains("rpapda");
        isRpaAutmatismos =  dir.contains("rpaautomatismospda");
        isPortesFernandez =  dir.contains("portesfernandezpda");
        isIntegramatic =  dir.contains("integramaticpda");
        isPuertasSap =  dir.contains("puertassappda");
        isAlfonsoCirera =  dir.contains("alfonsocirerapda");
        isPuertasJurado =  dir.contains("puertasjuradopda");
        isSarek =  dir.contains("sarekpda");
        isMansergas =  dir.contains("mansergaspda");
        isElevador =  dir.contains("elevadorpda");

        isGeval=  dir.contains("gevalpda");
        isABA=  dir.contains("abapda");
        isToplevel=  dir.contains("toplevelpda");
        // The pattern atespda is short, so any address containing those seven letters sets
        // isServiates.
        isServiates=  dir.contains("atespda");
        isMeleva=  dir.contains("melevapda");
        isLCM =  dir.contains("lcmelevadorespda");

        isCiasur =  dir.contains("ciasurpda");
        domoelevacionpda=dir.contains("domoelevacionpda");
        isIneon=   dir.contains("ineonpda");
        isJican=   dir.contains("jicanpda");
        isJaDelCampo=   dir.contains("jadelcampopda");
        isOELCUN=   dir.contains("nucleopda");
        isImeleva=   dir.contains("imelevapda");
        isNeuliftInmape = dir.contains("neuliftinmape");
        isAcaf = dir.contains("acafpda");
        isCOPAS = dir.contains("copaspda");
        isCepa = dir.contains("cepapda");
        isEuroAscenseurs = dir.contains("euroascenseurspda");
        isClime = dir.contains("climepda");
        isLoire = dir.contains("loirepda");
        isEmr = dir.contains("emrpda");
        isVolt = dir.contains("voltpda");
        isA2P = dir.contains("a2ppda");
        isVars = dir.contains("varspda");
        isA2a = dir.contains("a2apda");
        isELS = dir.contains("elspda");
        isTechlift = dir.contains("techliftpda");
        isElectrolift = dir.contains("electroliftpda");
        isA2PAPP = dir.contains("a2papppda");
        isAag = dir.contains("aagpda");
        isAveho = dir.contains("avehopda");
        isAfem = dir.contains("afempda");
        isUptimal = dir.contains("uptimalpda");
        isMTR = dir.contains("mtrpda");
        isAbf = dir.contains("abfpda");
        isPicard = dir.contains("picardpda");

        // Fills the notice-sync cache at the end of init and discards the returned date. The cache
        // is loaded only while it is null, so a second init call does not reload it from the
        // database.
        getLastAvisosSync();
    }

    /**
     * The checks run in a fixed order, and the first true app flag decides the folder name. This
     * order differs from getNewVersionCheckUrl, which has no branch for isAsoApp.
     */
    public static String getRootPath() {
        if (isRcApp) {
            return ".dorderelRC";
        }
        if (isEleymanApp) {
            return ".dorderelEleyman";
        }
        if (isInapelsaApp) {
            return ".dorderelInapelsa";
        }
        if (isAsoApp) {
            return ".dorderelAso";
        }
        if (isAutesaApp) {
            return ".dorderelAut";
        }
        if (isInymanApp) {
            return ".dorderelIny";
        }
        return ".dorderel";
    }

    /**
     * Returns a path rather than a full URL. isInymanApp and isAutesaApp share one file, and
     * isAsoApp has no branch here, so it falls through to the default path even though getRootPath
     * gives it its own folder.
     */
    public static String getNewVersionCheckUrl() {
        if (isRcApp) {
            return "/deploy/versionR.txt";
        }
        if (isEleymanApp) {
            return "/deploy/versionE.txt";
        }
        if (isInapelsaApp) {
            return "/deploy/versionI.txt";
        }
        if (isInymanApp || isAutesaApp) {
            return "/deploy/version2.txt";
        }
        return "/deploy/version.txt";
    }

    /**
     * The getters from here to the module section mostly return a single field unchanged; the few
     * that OR several fields are noted where they occur.
     */
    public static boolean isCleverlift() {
        return isCleverlift;
    }
    public static boolean isOndo() { return isOndo; }
    public static boolean isInmape() { return isInmape; }
    public static boolean isSerkiERP() { return isSerkiERP; }
    public static boolean isHerco() { return isHerco; }

    public static boolean isGopla() {
        return isGopla;
    }
    public static boolean isPolo() { return isPolo; }

    public static boolean isIberGruas() {
        return isIberGruas;
    }
    /**
     * Also true for autesapda addresses, which leave the isInyman field false. Methods that read
     * the field directly, such as isQRDroid, therefore see those addresses differently.
     */
    public static boolean isInyman() { return isInyman || isAutesa; }
    public static boolean isAutesa() { return isAutesa; }
    public static boolean isAlapont() { return isAlapont; }
    public static boolean isTsi() { return isTsi; }
    public static boolean isBosa() {
        return isBosa;
    }
    public static boolean isDemoChile() {
        return isDemoChile;
    }
    public static boolean isAtor() {
        return isAtor;
    }
    public static boolean isBataller() { return isBataller; }
    public static boolean isTeams() {
        return isTeams;
    }
    public static boolean isPlamber() {
        return isPlamber;
    }
    public static boolean isSiyr() {
        return isSiyr;
    }
    public static boolean isEuroascensores() { return isEuroAscensores; }
    public static boolean isSerki() {
        return isSerki;
    }
    public static boolean isAlbiol() { return isAlbiol; }
    public static boolean isGta() {
        return isGta;
    }
    public static boolean isMagar() {
        return isMagar;
    }
    public static boolean isAntonino() {
        return isAntonino;
    }
    public static boolean isNorthrop() { return isNorthrop; }
    public static boolean isIberoascensores() {
        return isIberoascensores;
    }
    public static boolean isInapelsa() { return isInapelsa; }
    public static boolean isZaragoza() { return isZaragoza; }
    public static boolean isElectricidadAragon() { return isElectricidadAragon; }
    public static boolean isKronolift() { return isKronolift; }
    public static boolean isDepablosERP() { return isDepablosERP; }
    public static boolean isInapelsaApp() { return isInapelsaApp; }

    public static boolean isJican() { return isJican; }
    public static boolean isBertako() { return isBertako; }

    /**
     * Groups two flags so that callers needing either one make a single check.
     */
    public static boolean isBaseBertako() { return isBertako || isJican; }
    public static boolean isEleymanApp() { return isEleymanApp; }
    public static boolean isRcApp() { return isRcApp; }
    public static boolean isArga() { return isArga; }
    public static boolean isAltair() {
        return isAltair;
    }
    public static boolean isAsoApp() { return isAsoApp; }
    public static boolean isInymanApp() { return isInymanApp; }
    public static boolean isAutesaApp() { return isAutesaApp; }
    public static boolean isServel() {
        return isServel;
    }
    public static boolean isIntegral() { return isIntegral; }
    public static boolean isDomotech() { return isDomotech; }
    public static boolean isBeltran() { return isBeltran; }
    public static boolean isPulsa() { return isPulsa; }
    public static boolean isAsbages() { return isAsbages; }
    public static boolean isAitana() { return isAitana; }
    public static boolean isEMSI() { return isEMSI; }
    public static boolean isAscel() { return isAscel; }
    public static boolean isSesElevacion() { return isSesElevacion; }
    public static boolean isBadescu() { return isBadescu; }
    public static boolean isTarazona() { return isTarazona; }
    public static boolean isBSE() { return isBSE; }
    public static boolean isArtel() { return isArtel; }
    public static boolean isSenkel() { return isSenkel; }
    public static boolean isHerclem() { return isHerclem; }
    public static boolean isMoovintec() { return isMoovintec; }
    public static boolean isCatalanaGrup() { return isCatalanaGrup; }
    public static boolean isDoorsLift() {
        return isDoorsLift;
    }
    public static boolean isBidea() {
        return isBidea;
    }
    public static boolean isMitopu() {
        return isMitopu;
    }
    public static boolean isJohima() {
        return isJohima;
    }
    public static boolean isIngesor() {
        return isIngesor;
    }

    public static boolean isLiftsquality() { return isLiftsquality; }

    public static boolean isAsvall() {
        return isAsvall;
    }

    public static boolean isRamasest() {
        // True for calderonramasepda and for ramasega addresses; activarConceptosAvisos and
        // noRecordatoriosPrioritarios rely on this combined answer.
        return isRamasest || isRamaseGa;
    }
    public static boolean isAkasha() {
        return isAkasha;
    }
    public static boolean isValls() {
        return isValls;
    }

    public static boolean isXipdor() {
        return isXipdor;
    }

    public static boolean isSolutionLift() {
        return isSolutionLift;
    }

    public static boolean isLaHulla() {
        return isLaHulla;
    }
    public static boolean isRamaseGa() {
        return isRamaseGa;
    }

    public static boolean isOmegaCanarias() {
        return isOmegaCanarias;
    }

    public static boolean isAti() {
        return isAti;
    }

    public static boolean isValida() {
        return isValida;
    }

    public static boolean isVertitec() {
        return isVertitec;
    }

    public static boolean isMacpuarsa() {
        // ORs the three regional mppda flags. For example, an address containing mppdache makes
        // this true, while the isMacPuarsa field stays false.
        return isMacPuarsa || isMpChequia || isMpPolonia;
    }

    public static boolean isMpChequia() {
        return isMpChequia;
    }

    public static boolean isMpPolonia() {
        return isMpPolonia;
    }

    public static boolean isIberia() {
        return isIberia;
    }

    public static boolean isMecano() {
        return isMecano;
    }

    public static boolean isIasa() {
        return isIasa;
    }

    public static boolean isJansana() {
        return isJansana;
    }

    public static boolean isSamar() {
        return isSamar;
    }

    public static boolean isCamprubi() {
        return isCamprubi;
    }
    public static boolean isCamprubiDorderelE() {
        return isCamprubiDorderelE;
    }
    public static boolean isDomingo() {
        return isDomingo;
    }

    public static boolean isAscentec() {
        return isAscentec;
    }

    public static boolean isCoyma() {
        return isCoyma;
    }

    public static boolean isElevan() {
        return isElevan;
    }

    public static boolean isDepablos() {
        // Also true for asopda addresses through isAso. validateIMEI excludes that case again with
        // && !isAso().
        return isDepablos || isAso;
    }

    public static boolean isAswen() {
        return isAswen;
    }

    public static boolean isRycam() {
        return isRycam;
    }

    public static boolean isSoren() {
        return isSoren;
    }
    public static boolean isSorenEnergia() {
        return isSorenEnergia;
    }
    public static boolean isAcsa() {
        return isAcsa;
    }

    public static boolean isLazaro() {
        return isLazaro;
    }

    public static boolean isPortisa() {
        return isPortisa;
    }

    public static boolean isEnier() {
        return isEnier;
    }

    public static boolean isYelamos() {
        return isYelamos;
    }

    public static boolean isPhilbert() { return isPhilbert; }

    public static boolean isQuicklift() {
        return isQuicklift;
    }

    public static boolean isLimarlift() { return isLimarlift; }

    public static boolean isAlandalus() {
        return isAlandalus;
    }

    public static boolean isAmsa() {
        return isAmsa;
    }

    public static boolean isArcangel() {
        return isArcangel;
    }

    public static boolean isKony() {
        return isKony;
    }

    public static boolean isDuplex() {
        return isDuplex;
    }

    public static boolean isEdelPeru() {
        return isEdelPeru;
    }
    public static boolean isSoler() {
        return isSoler;
    }

    public static boolean isErsce() {
        return isErsce;
    }

    public static boolean isAsmon() {
        return isAsmon;
    }

    public static boolean isRubori() {
        return isRubori;
    }

    public static boolean isEpsilon() {
        return isEpsilon;
    }

    public static boolean isOmega() {
        // Five regional fields join isOmega here. isOmegaCanarias and isOmegaTarraco are not
        // listed, but their patterns contain omega, so the isOmega field already covers them.
        return isOmega || isOmegaAlicante || isOmegaBilbao || isOmegaGijon || isOmegaSanSebastian || isOmegaVitoria;
    }

    public static boolean isAesur() {
        return isAesur;
    }

    public static boolean isOmegaAlicante() {
        return isOmegaAlicante;
    }

    public static boolean isOmegaBilbao() {
        return isOmegaBilbao;
    }

    public static boolean isOmegaGijon() {
        return isOmegaGijon;
    }

    public static boolean isOmegaSanSebastian() {
        return isOmegaSanSebastian;
    }

    public static boolean isOmegaVitoria() {
        return isOmegaVitoria;
    }

    public static boolean isHidrolift() {
        return isHidrolift;
    }

    public static boolean isElevalia() {
        return isElevalia;
    }

    public static boolean isNorte() {
        return isNorte;
    }

    public static boolean isElco() {
        return isElco;
    }

    public static boolean isAlapontFr() {
        return isAlapontfr;
    }

    public static boolean isEbyp() { return isEbyp; }
    public static boolean isMagg() {
        return isMagg;
    }
    public static boolean isPaneBianco() {
        return isPanebianco;
    }

    public static boolean isFit() {
        return isFit;
    }

    public static boolean isCysa() {
        return isCysa;
    }

    public static boolean isAsymosa() {
        return isAsymosa;
    }

    public static boolean isServoValles() {
        return isServoValles;
    }

    public static boolean isElevamon() {
        return isElevamon;
    }

    public static boolean isGeXXI() {
        return isGeXXI;
    }

    public static boolean isSigma() {
        return isSigma;
    }

    public static boolean isGyH() {
        return isGyH;
    }

    public static boolean isOmicron() {
        return isOmicron;
    }

    public static boolean isAso() {
        return isAso;
    }

    public static boolean isMelco() {
        return isMelco;
    }

    public static boolean isJuber() {
        return isJuber;
    }

    public static boolean isUrbil() {
        return isUrbil;
    }

    public static boolean isAscensur() {
        return isAscensur;
    }

    public static boolean isTecnolift() {
        return isTecnolift;
    }

    public static boolean isRac() {
        return isRac;
    }

    public static boolean isSol() {
        return isSol;
    }

    public static boolean isGtc() {
        return isGtc;
    }

    public static boolean isAicon() { return isAicon; }

    public static boolean isElevatex() { return isElevatex; }

    public static boolean isZaragozaERP() { return isZaragozaERP; }

    public static boolean isSTI() { return isSTI; }
    public static boolean isDelvalERP() { return isDelvalERP; }

    public static boolean isLevelMurcia() { return isLevelMurcia; }

    public static boolean isLinde() { return isLinde; }
    public static boolean isPascual() { return isPascual; }
    public static boolean isDurango() { return isDurango;}
    public static boolean isLaplana() { return isLaplana; }
    public static boolean isTuria() { return isTuria; }
    /**
     * Also true for seguripda addresses. hasGastos reads the isExcelsior field instead, so a
     * seguripda address alone does not enable expenses there.
     */
    public static boolean isExcelsior() { return isExcelsior || isSeguri; }
    public static boolean isSeguri() { return isSeguri; }

    public static boolean isLevagalia() { return isLevagalia; }

    public static boolean isVilber() { return isVilber; }

    /**
     * True for either of the isMaberCat patterns and for daber addresses, as well as maberpda.
     */
    public static boolean isMaber() { return isMaber || isMaberCat || isDaber; }

    public static boolean isCarrillo() { return isCarrillo; }

    public static boolean isMoncayo() { return isMoncayo; }
    public static boolean isIlles() { return isIlles; }
    /**
     * The method name repeats the is prefix; the value comes from the isEsfera field, which is set
     * by the substring esfera.
     */
    public static boolean isIsEsfera() { return isEsfera; }
    public static boolean isMhanLift() { return isMhanLift; }
    public static boolean isSigmaLift() { return isSigmaLift; }
    public static boolean isDelval() { return isDelval; }
    public static boolean isTeide() { return isTeide; }
    public static boolean isAbelift() { return isAbelift; }
    public static boolean isKeyLift() { return isKeyLift; }
    public static boolean isAPM() { return isAPM; }
    public static boolean isStg() { return isStg; }
    public static boolean isHispalis() { return isHispalis; }
    public static boolean isZergonsa() { return isZergonsa; }
    public static boolean isISL() { return isISL; }
    public static boolean isElevia() { return isElevia; }
    public static boolean isEleviaLevante() { return isEleviaLevante; }
    public static boolean isEleviaMurcia() { return isEleviaMurcia; }
    public static boolean isBamasa() { return isBamasa;}
    public static boolean isInel() { return isInel; }
    public static boolean isRekalde() { return isRekalde; }
    public static boolean isOronaDemo() { return isOronaDemo; }
    public static boolean isDermisa() { return isDermisa; }
    public static boolean isCume24() { return isCume24; }
    public static boolean isCasado() { return isCasado; }
    public static boolean isBalear() { return isBalear; }
    public static boolean isBidasoa() { return isBidasoa; }
    public static boolean isMar() { return isMar; }
    public static boolean isElectron() { return isElectron; }
    public static boolean isSolber() { return isSolber; }
    public static boolean isQualityLimp() { return isQualityLimp; }
    public static boolean isDictator() { return isDictator; }
    public static boolean isEC() { return isEC; }
    public static boolean isServipresion() { return isServipresion; }
    public static boolean isMecleven() { return isMecleven; }
    public static boolean isLezama() { return isLezama; }
    public static boolean isGrana() { return isGrana; }
    public static boolean isExcel() { return isExcel; }

    public static boolean isMaberCat() { return isMaberCat; }
    public static boolean isDaber() { return isDaber; }
    public static boolean isCoinsa() {
        return isCoinsa;
    }

    public static boolean isCidesur() {
        return isCidesur;
    }

    public static boolean isGaru() { return isGaru; }

    public static boolean isMaepa() { return isMaepa; }

    public static boolean isAlcala() { return isAlcala; }

    public static boolean isPuertas() {
        // Includes isBaseQualityDoors(), so its six flags also count here alongside the five
        // door-related single flags.
        return isJuber || isGyH || isRac || isOctavio || isDomotech || isBaseQualityDoors() || isZuatzu;
    }

    public static boolean isTecvalift() {
        return isTecvalift;
    }

    public static boolean isOctavio() {
        return isOctavio;
    }
    public static boolean isValverde() { return isValverde; }
    public static boolean isAsgonza() { return isAsgonza; }
    public static boolean isJarama() { return isJarama; }

    public static boolean isRevizo() { return isRevizo; }

    public static boolean isUp() { return isUp; }

    /**
     * Also true for carlospda addresses. sixUserCode calls both isAtp() and isCarlos(), so a
     * carlospda address satisfies it twice.
     */
    public static boolean isAtp() { return isAtp || isCarlos; }
    public static boolean isCarlos() { return isCarlos; }

    public static boolean isGallex() { return isGallex; }

    public static boolean isAscensa() { return isAscensa; }
    public static boolean isOnLevel() { return isOnLevel; }
    public static boolean isSorecar() {
        return isSorecar;
    }
    public static boolean isElcanLasso() {
        return isElcanLasso;
    }
    public static boolean isPrisma() {
        return isPrisma;
    }
    public static boolean isSetel() { return isSetel; }
    public static boolean isTesla() { return isTesla; }
    public static boolean isCSevilla() {
        return isCSevilla;
    }
    public static boolean isSolucionsVerticals() {
        return isSolucionsVerticals;
    }
    public static boolean isMaquinas() {
        // The value comes only from isElectron, so electronpda addresses are the only ones that
        // make it true.
        return isElectron;
    }
    public static boolean isExtinsa() {
        return isExtinsa;
    }
    public static boolean isCentral() {
        return isCentral;
    }
    public static boolean isSyl() {
        return isSyl;
    }
    public static boolean isEverest() {
        return isEverest;
    }
    public static boolean isUtebo() {
        return isUtebo;
    }
    public static boolean isEuromontajes() {
        return isEuromontajes;
    }
    public static boolean isNtci() {
        return isNtci;
    }
    public static boolean isIntegra() { return isIntegra; }
    public static boolean isNube() { return isNube; }
    public static boolean isAplus() { return isAplus; }
    public static boolean isManinter() { return isManinter; }
    public static boolean isPulse() { return isPulse; }
    public static boolean isOBL() { return isOBL; }
    public static boolean isAisdel() { return isAisdel; }
    public static boolean isCORCAN() { return isCORCAN; }
    public static boolean isBaseAisdel() {
        // Groups three flags but does not include isAisdel itself. Callers such as
        // hasHistoricoFLINPAR and enviarPartePorMail therefore list isAisdel and isCORCAN next to
        // it.
        return isImeleva || isJaDelCampo || isCORCAN;
    }
    public static boolean isCCMedico() { return isCCMedico; }

    public static boolean isDuccar() { return isDuccar; }

    public static boolean isMalift() { return isMalift; }

    public static boolean isHeras() {
        return isHeras;
    }

    public static boolean isIngesorWeb() {
        return isIngesorWeb;
    }
    public static boolean isFocsa() {
        return isFocsa;
    }
    public static boolean isFramidasa() {
        return isFramidasa;
    }
    public static boolean isIMCA() { return isIMCA; }

    public static boolean isAscensoresMarin() { return isAscensoresMarin; }

    public static boolean isGomezHidalgo() {
        return isGomezHidalgo;
    }
    public static boolean isRetec() { return isRetec; }
    public static boolean isAZOR() { return isAZOR; }

    public static boolean isReco() { return isReco; }

    public static boolean isPrincipat() { return isPrincipat; }

    public static boolean isAITANAWeb() { return isAITANAWeb; }

    public static boolean isABC() { return isABC; }

    public static boolean isDasan() {
        return isDasan;
    }

    public static boolean isBosaWB() {
        return isBosaWB;
    }

    public static boolean isElevador() {
        return isElevador;
    }

    public static boolean isDomoElevacion() {
        // Returns the one flag stored without the is prefix.
        return domoelevacionpda;
    }
    public static boolean isIneon() {
        return isIneon;
    }


    /*****************
     Booleans MODULOS
     *****************/

    public static boolean hasActas() {
        // Operands are evaluated left to right and stop at the first true one. Some read getters,
        // which fold in other flags (isInyman() adds isAutesa, hasBaseYelamos() adds five flags),
        // while others read fields directly.
        return isPolo() || isInyman() || isSoren || isAlapont || isCoinsa || isBamasa || isRuiz || isValida || isAsmon || isUp || hasBaseYelamos()  || isExcel
                || isOnLevel || isDictator || isMalift || isInmape || isSerkiERP || isNeuliftInmape() || isHerco || isEnier || isZaragoza || isKronolift
                || isZaragozaERP || isOndo || isAcsa || isElectricidadAragon;
    }

    public static boolean hasNewProcesActa() {
        // Several acta methods build on this list: hasNewProcesActaOrAsmon adds isAsmon, and
        // canEditarActaSinPrompt starts from it.
        return hasBaseYelamos() || isCoinsa || isExcel || isInmape || isSerkiERP || isNeuliftInmape() || isHerco || isEnier || isRuiz() || isUp
                || isZaragoza || isKronolift || isZaragozaERP || isAcsa || isElectricidadAragon;
    }
    private static boolean hasNewProcesActaOrAsmon() {
        // Private shared base for the second-inspection and inspection-type checks below. It keeps
        // those three public methods in step whenever hasNewProcesActa changes.
        return hasNewProcesActa() || isAsmon;
    }

    public static boolean hasControlSegundaInspeccionActa() {
        return hasNewProcesActaOrAsmon() || isMalift;
    }

    public static boolean hasBusquedaActa() {
        // Reads isAlapont() and isInyman() through their getters, so autesapda addresses count
        // here through isInyman().
        return isInyman() || isSoren || isAlapont() || hasBaseYelamos() || isExcel || isMalift || isSerkiERP || isNeuliftInmape() || isAcsa || isZaragozaERP
                || isZaragoza || isKronolift;
    }

    public static boolean canEditarActaSinPrompt() {
        // Example: a bamasapda address is not in hasNewProcesActa but is listed here, so it edits
        // actas without a prompt. An autesapda address matches both isInyman() and isAutesa().
        return hasNewProcesActa() || isInyman() || isAutesa() || isBamasa || isOndo || isMalift;
    }

    public static boolean hasListadoActasEspecial() {
        // Composed only of the two archive groups and the Yelamos base, so changing either archive
        // list changes this answer too.
        return hasArchiveActasCoinsa() || hasArchiveActasSerki() || hasBaseYelamos();
    }

    public static boolean hasArchiveActasCoinsa() {
        // Archive group used by hasListadoActasEspecial; it overlaps with hasFiltroActasRealizadas
        // but is a separate list.
        return isCoinsa || isUp || isInmape || isHerco || isExcel || isEnier;
    }

    public static boolean hasArchiveActasSerki() {
        // The second archive group; it reads isNeuliftInmape through its getter and the other
        // flags as fields.
        return isSerkiERP || isNeuliftInmape() || isAcsa || isZaragozaERP || isZaragoza || isElectricidadAragon || isKronolift;
    }
    public static boolean hasBaseYelamos() {
        // Shared base for five flags. The acta methods above and below call it instead of
        // repeating those flags.
        return isYelamos || isPulse || isLevagalia || isCume24 || isSolber;
    }

    public static boolean hasPlanificacionActa() {
        // Like hasActas, this uses isInyman(), so autesapda addresses also get acta planning.
        return isInyman() || isSoren || isCoinsa || isUp || isInmape || isSerkiERP || isNeuliftInmape() || isAcsa || isZaragozaERP
                || isZaragoza || isElectricidadAragon || isKronolift || isHerco|| hasBaseYelamos() || isEnier;
    }

    public static boolean shouldKeepActaCerrada() {
        // isRuiz() is reached through its getter, which is declared further down and returns the
        // field unchanged.
        return isBamasa || hasBaseYelamos() || isCoinsa || isUp || isEnier || isInmape || isSerkiERP || isAcsa || isZaragozaERP || isZaragoza || isElectricidadAragon || isKronolift || isHerco|| isRuiz();
    }

    public static boolean hasOrdenActasPorUltimaInspeccion() {
        return isAsmon || isUp || isCoinsa || isInmape || isSerkiERP || isAcsa || isHerco || hasBaseYelamos() || isEnier;
    }

    public static boolean hasFiltroActasRealizadas() {
        return isCoinsa || isUp || isInmape || isSerkiERP || isAcsa || isHerco || hasBaseYelamos() || isEnier;
    }

    public static boolean hasTipoInspeccionActa() {
        return hasNewProcesActaOrAsmon();
    }
    public static boolean hasFechaRealizacionSegundaInspeccionActa() {
        return hasNewProcesActaOrAsmon();
    }

    public static boolean hasPedidos() {
        return isQuicklift || isAmsa || isAlapont || isElco;
    }

    public static boolean hasPlanning() {
        // Mixes getter calls and fields. isBaseQualityDoors() already covers isKarbar and
        // isReincar, so those flags are tested again further along in the same expression.
        return isExtinsa || isSeguri || isBaseQualityDoors() || isZuatzu || isOrban || isBahia() || isBamasa || isAsmen() || isKarbar() || isReincar
                || isIasa() || isOmegaTarraco || isEC || isOmegaCanarias || isOctavio || isLaplana || isPortesFernandez || isIntegramatic || isCCMedico()
                || isDuplex() || isRpaAutmatismos || isSarek || isValls || isJaDelCampo || isPlenoVivir;
    }

    public static boolean hasEnicres() {
        return isPolo() || isInyman() || isSoren;
    }

    public static boolean hasExtintores() {
        // Delegates to isGopla(), so addresses containing either goplapda or maninterpda get
        // extinguishers.
        return isGopla();
    }

    public static boolean hasExtintoresBW() {
        // Reads isAtp and isCarlos as fields; together they give the same answer as isAtp() would.
        return isSyl || isAtp || isCarlos || isNtci;
    }

    public static boolean hasAsignacionArticulos() {
        // Uses isInyman(), so autesapda addresses are included, and isElevabal is read directly as
        // a field.
        return isAsvall() || isInyman() || isSerki() || isAlapont() || isElevabal;
    }

    public static boolean hasGastos() {
        // Reads the isExcelsior and isNeuliftInmape fields directly; because of that, a seguripda
        // address is not included here although isExcelsior() would accept it.
        return isSoren || isExcelsior || isBeltran || isErsce || isRuiz || isIberia || isSoler || isMoovintec || isSerkiERP || isNeuliftInmape;
    }

    public static boolean hasCuestionarios() {
        return isSigmaLift() || isAlapont() ;
    }

    public static boolean verDatosTecnicos() {
        // True when any listed flag is set; verPlantillaDatosTecnicos is a separate test and does
        // not call this method.
        return isEuroAscensores || isSerki() || isMagar() || isPolo() || isTeams() || isSorecar()
                || isAsgonza() || isJarama || isElcanLasso() || isIntegral() || isLazaro() || isInel() || isTarazona()
                || isBSE() || isSenkel  || isPulse || isXipdor || isSolutionLift || isLaHulla || isPlenoVivir || isCume24 || isExcelsior;
    }

    public static boolean verPlantillaDatosTecnicos() {
        // Reads the app configuration before any flag, so that lookup runs on every call, even for
        // addresses where a flag alone would already give true.
        return DorderelApplication.getConfig().isVerDatosTecnicos() || isMalift() || isPlamber() || isPulse || isAso()
                || isIMCA() || isLaHulla() || isPlenoVivir || isCume24 || isExcelsior;
    }

    public static boolean verGesDoc() {
        // isBaseRetec() alone brings in thirteen flags, so any address that sets one of them gets
        // document management.
        return isDictator() || isOmicron() || isBaseRetec()
                || isPadilla() || isKarbar() || isReincar() || isManinter() || isSuit() || isFramidasa() || isAscensoresMarin() || isAL2Gruas()
                || isMalift() || isTeams() || isAscentec() || isDurango() || isPlenoVivir() || isIbasa() || isHerclem;
    }

    public static boolean validateIMEI() {
        // && binds tighter than ||, so the two exclusions apply only to their own flag. Example:
        // an asopda address makes isDepablos() true through isAso, but isDepablos() && !isAso() is
        // false, so that address needs another listed flag to validate IMEI.
        return isPolo() || isMecano() || isAlapont() && !isAlapontFr() || isQuicklift() || isAmsa() || isSerki() || isDepablos() && !isAso() || isInapelsa() || isExcel();
    }
    public static boolean checkPartesParaRecuperar() {
        // Reads fields only; isNeuliftInmape and isServiates are used here as fields rather than
        // through their getters.
        return isBamasa || isCume24 || isSoren || isISL || isAlandalus || isPlamber || isOmegaCanarias || isInmape || isNeuliftInmape || isHerco || isRamaseGa || isServiates;
    }

    public static boolean checkOlderSessionsToClose() {
        // Reads the isMacPuarsa field, so addresses containing mppdapol or mppdache do not trigger
        // closing older sessions.
        return isMacPuarsa || isMagar || isElco || isMaberCat || isEC || isBcn;
    }

    public static boolean hasAltaOT(String codigo){
        // codigo is read only when none of the first three flags is true and isOmicron() is true.
        // With those flags a null codigo throws NullPointerException; otherwise codigo may be
        // null. Example: for an omicron address, code 000003 gives true and 000004 gives false.
        return isReincar() || isCarlos() || isMalift() || (isOmicron() && (codigo.equals("000003") ||codigo.equals("000007")));
    }

    public static boolean hasControlVehiculos(){
        return isPolo;
    }

    public static boolean sixUserCode(){
        // A long left-to-right OR that stops at the first true operand. isMacPuarsa, isAlapontfr
        // and isEsfera are read as fields, so the other two mppda variants are not included.
        return isValida() || isMacPuarsa || isPulsa() || isAlapontfr || isGeXXI() || isDoorsLift() || isAicon() || isTuria() || isMoncayo() || isElevalia() || isAPM() || isEsfera || isSigmaLift() || isKeyLift() || isISL() || isOronaDemo() || isDermisa() || isCume24() || isElevia() || isBamasa()|| isOndo() || isInel() || isAesur() || isMansergas() || isRekalde() || isDictator() || isCasado() || isBalear()
                || isOmegaCanarias() || isElectron() || isPortisa() || isSolber() || isEC() || isBidasoa() || isServipresion() || isMecleven() || isLezama() || isGrana()
                || isCleverlift() || isExcel() || isGaru() || isTecvalift() || isOctavio() || isAlandalus() || isUp() || isCentral() || isGtc() || isArcangel() || isKony() || isDuplex() || isEdelPeru() || isSorecar() || isAsbages() || isSetel() || isAtp() || isCarlos() || isAsgonza() || isJarama() || isAscensur() || isOmicron() || isRevizo() || isEverest() || isUtebo() || isDomotech() || isEuromontajes() || isEnier() || isIberoascensores() || isIntegra() || isElcanLasso() || isAscentec() || isLiftsquality() || isQualityLimp() || isDemo() || isDemoChile() || isAndes() || isPlenoVivir() || isPadilla() || isAbex() || isScoteclift() || isHoistEngineering() || isFocsa() || isKarbar() || isReincar() || isPuertasJurado();
    }

    public static boolean isKarbar() { return  isKarbar; }
    public static boolean isReincar() { return  isReincar; }

    /**
     * Only gruascorcanpda addresses may edit the end date.
     */
    public static boolean hasFechaFinEdit() { return isCORCAN; }

    public static boolean isTodosOperarios(){
        // isBaseRetec() adds its thirteen flags to the single flags listed here.
        return isEuromontajes() || isArcangel() || isSorecar() || isZaragoza() || isElectricidadAragon() || isKronolift() || isDepablosERP() || isElcanLasso() || isGtc() || isDermisa() || isHispalis() || isSolber() || isServicon() || isSigma() || isSalou() || isAstura() || isValls()|| isPuertasJurado() || isEMSI() || isHerclem() || isBaseRetec() || isQascensores() || isFramidasa() || isAscensoresMarin() || isElevabal() || isTeams() || isDasan() || isMoovintec();
    }

    public static boolean isTodosOperariosEngrases(){
        // The isBaseRetec() clause excludes five of its members. Example: a puertasjuradopda
        // address makes isBaseRetec() true but the clause false, and no other operand reads that
        // flag, so the method returns false although isTodosOperarios returns true. A retecpda
        // address passes the clause.
        return isZaragoza() || isElectricidadAragon ||isKronolift() || isDepablosERP() || isSolucionsVerticals() || isDelval() || isAltair() || isGtc() || isSiyr() || isSolber()
                || isValls() || isServicon() || (isBaseRetec() && !(isPuertasSap() || isAlfonsoCirera() || isPortesPac() || isPuertasJurado() || isMansergas())) ||isSalou() || isPadilla() || isAstura()
                || isEleicon() || isAutomatismosHuelva() || isCisan() || isQascensores() || isCardener() || isFramidasa() || isHerclem() || isAscensoresMarin() || isKarbar() || isReincar() || isDelval() || isSarek() || isTarazona() || isBSE() || isArtel() || isSenkel() || isDasan() || isABA() || isXipdor || isSolutionLift || isLaHulla || isPaneBianco() || isMoovintec()|| isJaDelCampo;
    }
    public static boolean hasHistoricoParadoAndConflictivo(){
        // Mixes getters and fields; each operand is a single flag with no folded-in extras.
        return isInmape() || isSerkiERP || isNeuliftInmape || isHerco || isKeyLift();
    }

    /*****************
     * Booleans SINGUIS
     *****************/


    private static boolean isEngraseArticulo;

    /**
     * Unlike the address flags, this one is set only through setEngraseArticulo. init never
     * touches it, so a value set earlier is kept across init calls.
     */
    public static boolean isEngraseArticulo() {
        return isEngraseArticulo;
    }

    public static void setEngraseArticulo(boolean engraseArticulo) {
        isEngraseArticulo = engraseArticulo;
    }

    /**
     * Compares operator codes as exact strings, so codes 016 and 028 give false, and so does any
     * operator when neither Bosa flag is set.
     */
    public static boolean isNotEncargadoBosa(){
        String codigoOperario=DorderelApplication.getCodigoOperario();

        // Without this guard, the equals calls below would throw when no operator code is
        // available.
        if (codigoOperario==null)
            return false;

        // The code is fetched again for each comparison; the null check above guarded only the
        // first value read.
        return (isBosa || isBosaWB) && !DorderelApplication.getCodigoOperario().equals("016") && !DorderelApplication.getCodigoOperario().equals("028");
    }

    public static boolean isIncluirContactosAdmin(){
        return isCume24;
    }


    /**
     * Cache for the newest notice-sync row. Only getLastAvisosSync and setLastAvisosSync assign
     * it, and once filled it is not re-read from the database for the rest of the process.
     */
    private static DateSyncAvisos lastAvisosSync;

    /**
     * The first successful call queries the database and later calls reuse the cached object. If
     * the query throws, the cache stays null and the next call tries again.
     */
    public static Date getLastAvisosSync() {
        if (lastAvisosSync == null) {
            try {

                Dao<DateSyncAvisos, String> dao = DatabaseHelper.getInstance(DorderelApplication.getAppContext()).getDataSyncAvisosDao();
                // Builds an ordered query so that queryForFirst returns a single row, the newest
                // one, without loading the whole table.
                QueryBuilder<DateSyncAvisos, String> qb = dao.queryBuilder();
                // la sincronización más reciente primero
                qb.orderBy("fecha", false);
                // create our prepared query
                lastAvisosSync = dao.queryForFirst(qb.prepare());

                // An empty table yields null; a fresh row is then cached and saved so that
                // setLastAvisosSync has an object to update. If the save throws, the unsaved
                // object stays cached and is not saved again here.
                if (lastAvisosSync == null) {
                    lastAvisosSync = new DateSyncAvisos();
                    dao.createOrUpdate(lastAvisosSync);
                }

            } catch (Exception ignore) {
            }
        }

        // Returns null only when the lookup threw before anything was cached. For a row created
        // just above, the date is whatever the DateSyncAvisos constructor set.
        return lastAvisosSync == null ?  null : lastAvisosSync.getFecha();
    }

    /**
     * Updates the cached row and saves it with createOrUpdate, so repeated calls rewrite the same
     * object rather than piling up rows.
     */
    public static void setLastAvisosSync() {
        if (lastAvisosSync == null) {
            // When nothing is cached yet, a new object is saved without setFecha being called, so
            // its date is whatever the constructor set; only the else branch stamps the current
            // time.
            lastAvisosSync=new DateSyncAvisos();
        }else{
            lastAvisosSync.setFecha(new Date());
        }

        try {
            // Save errors are ignored, so the in-memory date can differ from the stored one until
            // a later save succeeds.
            DatabaseHelper.getInstance(DorderelApplication.getAppContext()).getDataSyncAvisosDao().createOrUpdate(lastAvisosSync);
        }catch (Exception ignore){}
    }

    /**
     * Treats a device code as uncoded. The eight-nines code always counts, for any address; the
     * other codes count only for the flags grouped with them below.
     */
    public static boolean isAparatoIncodificado(String aparato) {
        if (StringUtils.isEquals(aparato, "99999999")){
            return true;
        }

        // Three independent cases: an eight-zero code for the first thirteen flags, an empty code
        // for isBaseRetec() or isAlapontSL(), and two six-digit codes for isAsvall. Example: for
        // an asvall address, code 059999 gives true and 00000000 gives false.
        return (
                ((isAicon || isRetec || isElevatex || isDurango || isZaragozaERP || isElectricidadAragon
                || isDepablosERP || isKronolift || isSTI || isDelvalERP || isLevelMurcia || isLinde  || isPascual)
                        && StringUtils.isEquals(aparato, "00000000"))
                        || ((isBaseRetec() || isAlapontSL()) && StringUtils.isEmpty(aparato))
                        || (isAsvall && (StringUtils.isEquals(aparato, "009999") || StringUtils.isEquals(aparato, "059999")))
        );
    }
    /**
     * Reads isHerco as a field and the other flags through getters; each operand is a single flag.
     */
    public static boolean isRequerirLecturaFin() {
        return isBeltran() || isAsmon() || isDaber() || isIberia() || isRuiz() || isInmape() || isHerco || isPlamber() || isHerclem();
    }

    /**
     * Passes null, so only the current time and weekday are checked and the last-validation rules
     * are skipped.
     */
    public static boolean noPromptCode() {
        return noPromptCode(null);
    }

    /**
     * Para isAsmon no se pide el código a partir de las 18:15, en fin de semana, o cuando la última
     * validación se hizo en una hora posterior a la actual, a partir de las 18:15 o en fin de semana.
     */

    public static boolean noPromptCode(Date lasFastValidation) {
        // Every other address always gets the code prompt, whatever the time.
        if (!isAsmon()){
            return false;
        }

        // Uses the device's default time zone and locale, so the 18:15 limit and the weekend days
        // follow the phone's clock.
        Calendar calendar=Calendar.getInstance();

        int hour=calendar.get(Calendar.HOUR_OF_DAY);
        int minute=calendar.get(Calendar.MINUTE);
        int  day=calendar.get(Calendar.DAY_OF_WEEK);

        // Example: on Friday at 18:14 this test is false, at 18:15 it is true, and on Saturday it
        // is true at any hour.
        if (hour>18 || (hour==18 && minute>=15)|| day==Calendar.SATURDAY || day==Calendar.SUNDAY) {
            return true;
        }

        if (lasFastValidation != null) {
            calendar.setTime(lasFastValidation);

            int lastHour = calendar.get(Calendar.HOUR_OF_DAY);

            // Only hours are compared here. Example: now 10:30 with the last validation at 16:00
            // gives true, while a validation at 10:45 has the same hour and moves on to the next
            // test.
            if (hour<lastHour){
                return true;
            }

            int lastMinute = calendar.get(Calendar.MINUTE);

            // day is reused for the last validation's weekday; the current weekday is no longer
            // needed once the first test has passed.
            day=calendar.get(Calendar.DAY_OF_WEEK);

            // && binds before ||, so the weekend tests stand alone. A last validation at 19:00 or
            // later is not caught here; with the current hour before 19, the hour test above
            // already returned true, and at 19 or later the first test did.
            if (lastHour==18 && lastMinute>=15 || day==Calendar.SATURDAY || day==Calendar.SUNDAY) {
                return true;
            }

        }

        return false;
    }

    public static boolean isRuiz() {
        return isRuiz;
    }

    public static boolean isViewEngrasesProximosGps() {

        // Reads getters only; each operand is a single flag.
        return isDictator() || isRekalde() || isBamasa() || isHispalis() || isSesElevacion();
    }

    public static boolean hasFasesOT(){
        // The OT phases feature is on only for duplex and bamasa addresses.
        return isDuplex() || isBamasa();
    }

    public static boolean permitirModificarObsPDA(){
        // isServiates appears in both this method and permitirModificarObsPDAPrimeraPantalla, so
        // those addresses may edit observations in both places.
        return isCoinsa() || isCoyma() || isValida() || isMagar() || isBeltran() || isIntegra() || isUp() || isEdelPeru() || isHeras() || isServiates();
    }

    public static boolean permitirModificarObsPDAPrimeraPantalla(){
        return isElevamon() || isPlamber() || isPrim() || isDermisa() || isSigma() || isElite() || isCondal() || isServiates() || isAlcala();
    }

    public static boolean updateAllSyncFast(){
        // Only isOmegaCanarias enables the full fast sync; the bare isOmega flag does not.
        return isOmegaCanarias();
    }

    public static boolean activarConceptosAvisos(){
        // isRamasest() also covers ramasega addresses.
        return isRamasest() || isAkasha() || isValls() || isSoler() || isLaplana()|| isAPM() || isOctavio();
    }

    public static boolean activarConceptosNuevoAvisos(boolean aviso){
        // Both conditions must hold, so for teams addresses the caller's flag still decides the
        // result.
        return aviso && isTeams();
    }

    public static boolean activarModuloFacturacion(){
        // Mixes the isVertitec and isBidea fields with getters; each operand is a single flag.
        return isVertitec || isVilber() || isOnLevel() || isBidea;
    }

    public static boolean activarSeleccionMultipleFotos(){
        // isKarbar and isReincar are listed on their own here, not through isBaseQualityDoors().
        return isOmicron() || isDaber() || isYelamos() || isMelco() || isPolo() || isPadilla() || isKarbar() || isReincar() || isSarek();
    }

    public static boolean isCuestionarioFirma() {
        // Uses isAlapont(), which returns the field unchanged, plus the isSiyr field.
        return isAlapont() || isSiyr;
    }

    public static boolean isFichajeFoto() {
        return isDaber || isHerclem;
    }

    public static boolean isHasFEC() {
        return isLazaro();
    }

    public static boolean isPrim() {
        return isPrim;
    }

    public static boolean isBcn() {
        return isBcn;
    }

    public static boolean isServicon() {
        return isServicon;
    }

    public static boolean isSalou() {
        return isSalou;
    }

    public static boolean isSolver() {
        return isSolver;
    }

    public static boolean isQualityDoors() {
        return isQualityDoors;
    }

    public static boolean isMaferCat() {
        return isMaferCat;
    }
    public static boolean isZuatzu() {
        return isZuatzu;
    }
    public static boolean isOrban() {
        return isOrban;
    }

    public static boolean isMarenostrum() {
        return isMarenostrum;
    }
    public static boolean isCardener() {
        return isCardener;
    }

    public static boolean isElite() {
        return isElite;
    }


    public static boolean isIsArquitecturaysentido() {
        return isArquitecturaysentido;
    }

    public static boolean isEdeva() {
        return isEdeva;
    }

    public static boolean isCondal() {
        return isCondal;
    }

    public static boolean isCartagena() {
        return isCartagena;
    }

    public static boolean isBaseRetec() {
        // Groups thirteen flags used by many feature lists. isTodosOperariosEngrases excludes five
        // of them again, so adding a flag here changes that method only if the flag is not one of
        // those five.
        return isRetec() || isGomezHidalgo() || isRPA || isPortesFernandez || isIntegramatic || isCatalanaGrup ||isPuertasSap || isAlfonsoCirera || isPortesPac || isRpaAutmatismos || isSarek || isMansergas || isPuertasJurado;
    }

    public static boolean isPortesFernandez() {
        return isPortesFernandez;
    }

    public static boolean isRpaAutmatismos() {
        return isRpaAutmatismos;
    }

    public static boolean isIntegramatic() {
        return isIntegramatic;
    }

    public static boolean isPuertasSap() {
        return isPuertasSap;
    }

    public static boolean isAlfonsoCirera() {
        return isAlfonsoCirera;
    }

    public static boolean isPortesPac() {
        return isPortesPac;
    }

    public static boolean isPuertasJurado() {
        return isPuertasJurado;
    }

    public static boolean isSarek() {
        return isSarek;
    }
    public static boolean isMansergas() {
        return isMansergas;
    }

    public static boolean isAndes() {
        return isAndes;
    }

    public static boolean isPlenoVivir() {
        return isPlenoVivir;
    }

    public static boolean isBaseQualityDoors() {
        // Includes isMaferCat, which init always assigns false, so in practice the answer depends
        // on the other five flags.
        return isQualityDoors || isPadilla ||  isManinter|| isKarbar ||  isReincar || isMaferCat;
    }

    public static boolean isElevabal() {
        return isElevabal;
    }

    public static boolean isAlapontSL() {
        return isAlapontSL;
    }

    public static boolean isIsOronaMalta() { return isOronaMalta; }

    public static boolean isPadilla() { return isPadilla; }

    public static boolean isAstura() { return isAstura; }
    public static boolean isMobiliteg() { return isMobiliteg; }
    public static boolean isIbasa() { return isIbasa; }

    public static boolean isQascensores() { return isQascensores; }

    public static boolean isEleicon() { return isEleicon; }
    public static boolean isSuit() { return isSuit; }
    public static boolean isAsmen() { return isAsmen; }
    public static boolean isCisan() { return isCisan; }
    public static boolean isNexoted() { return isNexoted; }
    public static boolean isEquipoDeAutomatismos() {
        return isEquipoDeAutomatismos;
    }
    public static boolean isAbex() { return isAbex; }
    public static boolean isPac() {return isPac;}
    public static boolean isElevaMediterraneo() { return isElevaMediterraneo; }
    public static boolean isCanarias() { return isCanarias; }
    public static boolean isAzAutomatismos() { return isAzAutomatismos; }
    public static boolean isAL2Gruas() { return isAL2Gruas; }
    public static boolean isIncendia() { return isIncendia; }
    public static boolean isAutomatismosHuelva() { return isAutomatismosHuelva; }
    public static boolean isScoteclift() { return isScoteclift; }
    public static boolean isHoistEngineering() { return isHoistEngineering; }
    public static boolean isJaca() { return isJaca; }
    public static boolean isBahia() { return isBahia; }
    public static boolean isCiasur() { return isCiasur; }
    public static boolean isCotaCero() { return isCotaCero; }
    public static boolean isBloquearOrientacion() {
        // Only cartagenapda addresses lock the screen orientation.
        return isCartagena();
    }
    public static boolean isElevaris() { return isElevaris; }
    public static boolean isOmegaTarraco() {
        return isOmegaTarraco;
    }

    public static boolean isToplevel() { return isToplevel; }
    public static boolean isServiates() { return isServiates; }
    public static boolean isFersa() {
        return isFersa;
    }

    public static boolean isRPA() {
        return isRPA;
    }
    public static boolean isGeval() {
        return isGeval;
    }
    public static boolean isABA() {
        return isABA;
    }
    public static boolean isMeleva() {
        return isMeleva;
    }
    public static boolean isLCM() {
        return isLCM;
    }
    public static boolean isJaDelCampo() {
        return isJaDelCampo;
    }

    public static boolean isOELCUN() {
        return isOELCUN;
    }
    public static boolean isImeleva() { return isImeleva; }
    public static boolean isNeuliftInmape(){
        return isNeuliftInmape;
    }

    public static boolean isNoMostrarAvisosContactosView() {
        // Reads some flags as fields and some through getters. isBaseRetec() is not used here, so
        // its members are listed one by one.
        return isMarenostrum() || isAitana() || isSesElevacion()|| isBadescu() || isElevador() || isPortesFernandez() || isIntegramatic() || isCatalanaGrup()|| isPuertasSap() || isAlfonsoCirera() || isPortesPac()|| isPuertasJurado() || isSarek() || isMansergas()|| isDasan()|| isElevabal() || isMitopu() || isIMCA() || isAscensoresMarin() || isHeras() || isGeval() || isABA()
                || isToplevel || isServiates || isAso() || isRpaAutmatismos() || isReco() || isSerkiERP() || isTarazona()|| isXipdor || isSolutionLift|| isLaHulla || isBSE() || isAlcala() || isLCM() || isMoovintec() || isHerclem() || isEMSI()
                || isElevatex() || isZaragoza() || isElectricidadAragon || isDepablosERP || isDurango() || isArtel() || isAscel || isJican || isSenkel || isABC || isLevelMurcia || isLinde || isSTI || isEbyp || isDelvalERP || isBosaWB;
    }

    public static boolean isNoMostrarEngraseContactosView() {
        // Unlike the avisos list, this one calls isBaseRetec() and also lists several of its
        // members again, so those flags are checked twice.
        return isCentral() || isIberGruas() || isBataller() || isPlamber() || isSiyr() || isGta() || isAlbiol() || isIlles() || isLiftsquality() || isSorenEnergia() || isIberia() || isHispalis()|| isValverde() || isAlapontSL() || isGeval() || isBaseRetec()
                || isAscensoresMarin() || isHeras()|| isAitana() || isSesElevacion() || isDasan()|| isEMSI()|| isAscel() || isBadescu() || isElevador() || isPortesFernandez() || isIntegramatic() || isCatalanaGrup() || isPuertasSap() || isAlfonsoCirera() || isPortesPac()|| isPuertasJurado() || isSarek() || isMansergas()|| isMitopu() || isPaneBianco() || isABA() || isMalift() || isElevabal() || isAcsa() || isISL() || isEC() || isMaquinas() || isToplevel || isServiates || isMeleva() || isAso() || isDomoElevacion() || isIneon() || isRpaAutmatismos()|| isAltair() || isReco() || isSerkiERP() || isNeuliftInmape() || isTarazona() || isXipdor || isSolutionLift || isLaHulla || isBSE() || isMarenostrum() || isMoovintec()||isHerclem()
                || isElevatex() || isZaragoza() || isElectricidadAragon || isDepablosERP || isDurango() || isJican || isSenkel() || isOELCUN() || isServoValles() || isABC || isEbyp  || isDelvalERP || isBosaWB;
    }

    public static boolean isNoMostrarParteContactosView() {
        // isMaquinas() is the same test as isElectron, so electronpda addresses hide the contact
        // view for partes.
        return  isAcsa() || isISL() || isEC() || isMaquinas()|| isDomoElevacion() || isIneon() || isMeleva()|| isJican || isABC|| isElevan || isEbyp || isDelvalERP || isBosaWB;
    }

    public static boolean isNoMostrarOrdenTrabajoContactosView() {
        // The shortest of the four contact-view lists; a flag missing here keeps the OT contact
        // view visible.
        return isAitana || isSesElevacion || isBadescu || isElevador || isDomoElevacion() || isIneon || isMeleva() || isTarazona() || isBSE() || isDasan() || isMoovintec()|| isHerclem() || isEMSI() || isArtel() || isAscel || isEbyp;
    }

    public static boolean noRecordatoriosPrioritarios() {
        // The negation gives true when no flag is set, so addresses that match none of the
        // patterns get the default behaviour.
        return !(isEpsilon || isMecano ||isHispalis || isHeras ||isMacpuarsa()||isOndo || isCoinsa || isSerki || isEnier || isBeltran || isRamasest || isAkasha || isValls || isMoncayo || isZaragoza || isElectricidadAragon || isKronolift || isDepablosERP || isSetel || isSigma || isSiyr || isServiates() || isEbyp);
    }

    public static boolean noReasignarOperario() {
        // Negated and built on isTodosOperariosEngrases(), so adding a flag to that method also
        // stops reassignment for the addresses it covers.
        return !(isTodosOperariosEngrases() || isAscensa|| isPlamber|| isBaseQualityDoors() || isNexoted || isAisdel || isCORCAN || isBaseAisdel() || isJaDelCampo || isCCMedico|| isABA || isPuertasJurado() || isEbyp);
    }

    public static boolean isSinfirmaOperario2(){
        // Three flags skip the second operator's signature.
        return isReco || isAL2Gruas || isDurango;
    }

    public static boolean isMostrarSesion(){
        // Showing the session and enabling its button are separate lists; a flag can appear in one
        // without the other, for example isTarazona here but not in activarBotonSesion.
        return isServiates || isTarazona || isXipdor || isSolutionLift || isLaHulla || isBSE
                || isCatalanaGrup || isHerclem || isArtel || isPanebianco || isAesur
                || isOndo || isSarek || isAscel || isElevatex || isZaragozaERP || isElectricidadAragon || isDepablosERP || isKronolift
                || isSTI || isDelvalERP || isLevelMurcia || isLinde || isPascual || isDurango || isIlles || isPlamber || isMoovintec || isSenkel || isJaDelCampo || isElevaMediterraneo
                || isDasan || isPuertasJurado || isEsfera || isABC || isGyH || isElevan || isAlfonsoCirera || isCamprubi || isHoistEngineering || isCoinsa || isMansergas || isToplevel || isMaberCat || isBosaWB;
    }

    public static boolean activarBotonSesion(){
        // isValls, isDomingo and isExcelsior enable the button but are absent from
        // isMostrarSesion.
        return isArtel || isElevabal || isSenkel || isElevaMediterraneo || isDasan || isPuertasJurado || isMoovintec
                || isEsfera || isXipdor || isSolutionLift || isLaHulla|| isValls|| isSarek || isABC || isGyH || isJaDelCampo
                || isSTI || isDelvalERP || isLevelMurcia || isLinde || isPascual || isElevan || isDepablosERP
                || isKronolift|| isAlfonsoCirera || isCamprubi || isHoistEngineering || isEbyp || isDomingo || isExcelsior || isMansergas || isCoinsa || isToplevel || isMaberCat || isOndo  || isBosaWB;
    }

    public static boolean activarBotonRojoSesionCerrada(){
        // Each of these six flags also appears in activarBotonSesion.
        return isMaberCat || isOndo || isAlfonsoCirera ||isDelvalERP || isLaHulla || isBosaWB;
    }

    public static boolean isallowModificarFechasFirma() {
        // Reads isZaragoza() and isKronolift() through getters and the other flags as fields.
        return isCume24 || isCentral || isZaragoza() || isElectricidadAragon || isKronolift || isDepablosERP || isAesur || isNexoted || isAL2Gruas || isInel || isDurango;
    }

    public static boolean showPendingCloseAviso() {
        // An AND of negations, so the result is true unless one of these addresses is set; an
        // address matching no pattern shows the pending-close aviso.
        return !isMagar() && !isLezama() && !isPadilla()  && !isKarbar() && !isReincar() && !isLevagalia()&& !isBamasa();
    }

    public static boolean showPendingCloseEngrases() {
        // Same pattern as showPendingCloseAviso, with a different set of excluded flags.
        return  !isMaberCat() && !isMagar()  && !isCSevilla() && !isLevagalia();
    }

    public static boolean showPendingCloseOts() {
        // showPendingCloseOts and showPendingClosePartes exclude the same two flags.
        return  !isMagar() && !isLevagalia();
    }

    public static boolean showPendingClosePartes() {
        return  !isMagar() && !isLevagalia();
    }

    public static boolean configPausadoEngrase(){
        // The engrase and aviso pause settings share six flags and differ in isBamasa and
        // isDomingo.
        return isBamasa || isTarazona || isBSE || isArtel || isXipdor || isSolutionLift || isLaHulla || isSerkiERP;
    }

    public static boolean configPausadoAviso(){
        return isTarazona || isBSE || isArtel || isXipdor || isSolutionLift || isLaHulla || isDomingo || isSerkiERP;
    }

    public static boolean hasArticulosConImporte() {
        // Only nexotedpda and serkipda addresses have articles with amounts.
        return isNexoted() || isSerkiERP();
    }

    public static boolean hasHistoricoFLINPAR() {
        // isAisdel and isCORCAN are listed again next to isBaseAisdel(), which does not include
        // isAisdel itself.
        return isAisdel()|| isCORCAN()|| isBaseAisdel() || isNexoted();
    }

    public static boolean hasAparatosPaginated() {
        // Only enier addresses page the device list.
        return  isEnier();
    }

    public static boolean isQRDroid(){
        // Reads isInyman and isDepablos as fields, so autesapda and asopda addresses, which only
        // their getters fold in, are not included here.
        return isAsvall || isMecano || isInmape || isSerkiERP || isHerco || isJansana || isAmsa || isInyman || isGta || isDepablos;
    }

    public static boolean enviarPartePorMail() {
        // Other callers build on this list: the typed overload reuses it for work orders.
        return isBaseRetec() || isQascensores() || isAisdel() || isCORCAN() || isBaseAisdel() || isCCMedico();
    }

    public static boolean enviarPartePorMail(TipoParte tipo) {
        // A null type gives false, and types without a case fall to default and give false.
        if (tipo==null){ return  false;}

        switch (tipo){
            case PARTE_PDA:
            case AVISO:
            case ENGRASE:
                // The three parte, aviso and engrase types share one rule, which does not include
                // isBaseRetec().
                return isOmegaTarraco() || isAisdel() || isCORCAN() || isBaseAisdel();
            case ORDEN_TRABAJO:
                // Work orders add the whole no-argument list, including isBaseRetec() and
                // isQascensores(), plus isGta.
                return enviarPartePorMail() || isGta() || isAisdel() || isCORCAN() || isBaseAisdel();
            default:
                return false;
        }

    }

    public static boolean hasChecklistITC(){
        // Lists isInyman and isAutesa as separate fields, which gives the same coverage as
        // isInyman().
        return isExcel || isLaplana || isDasan || isSalou || isAscensur  || isCSevilla|| isAsgonza|| isJarama || isOndo
                || isEsfera || isCarrillo || isTeide || isElevador || isDurango || isTarazona || isServiates || isInyman || isAutesa || isSoler || isInmape
                || isUp || isZaragoza || isElectricidadAragon || isOmicron || isExcelsior || isElevatex || isElevamon || isElevan || isSuit || isCardener || isKronolift || isNeuliftInmape|| isPulse  || isHerclem  ;
    }

    public static boolean isBasicMainView() {
        // The longest screen-layout list; a flag added here gets the basic main view whatever the
        // other module methods return.
        return isElite() || isEquipoDeAutomatismos() || isNexoted() || isAbex() || isAstura() || isMobiliteg() || isIngesorWeb() || isElevaMediterraneo()
                || isSolber() || isAti() || isCanarias() || isAL2Gruas() || isScoteclift() || isHoistEngineering() || isJaca() || isBahia() || isOBL() || isAisdel()
                || isBaseAisdel() || isCORCAN || isCCMedico() || isElevaris() || isOmegaTarraco() || isFocsa()  || isMalift() || isIMCA() || isAZOR() || isReco() || isPrincipat() || isAITANAWeb() || isABC()
                || isDasan() || isEMSI() || isAscel() || isBosaWB() || isCoinsa() || isFersa() ||isPortesFernandez() || isIntegramatic() || isCatalanaGrup() || isPuertasSap() || isAlfonsoCirera() || isPortesPac()|| isPuertasJurado() || isSarek() || isMansergas() || isGomezHidalgo() || isMitopu() || isPaneBianco() || isToplevel
                || isBadescu() || isMeleva() || isDomoElevacion() || isIneon() || isRpaAutmatismos()  || isTarazona() || isXipdor || isSolutionLift || isLaHulla
                || isBSE() || isMoovintec() || isHerclem() || isElevatex() || isZaragozaERP() || isElectricidadAragon || isKronolift() || isDepablosERP()
                || isSTI() || isDelvalERP() || isLevelMurcia || isLinde || isPascual() || isDurango() || isArtel() || isSenkel();
    }

    public static boolean forceCheckRecordatorios() {
        // Mixes the isAcsa and isSigma fields with getters; each operand is a single flag.
        return isAcsa || isSigma || isAscel() || isElevabal() || isPascual();
    }

    public static boolean hasFacturableFalse() {
        // Only ebyppda addresses mark work as not billable.
        return isEbyp;
    }

    public static boolean hasGesDocPreview() {
        return isMagar;
    }
    /**
     * Only ebyppda addresses may write NFC tags.
     */
    public static boolean allowWriteNFCTags() {
        return isEbyp;
    }

    /**
     * The photo rules below are separate lists per document type, so requiring a photo for one
     * type does not require it for the others.
     */
    public static boolean isRequirePhotoEngrase() {
        return isElevan ||  isSarek || isScoteclift || isLinde || isLevelMurcia || isTesla ||  isDomingo;
    }

    public static boolean isRequirePhotoAviso() {
        return isElevan ||  isSarek || isAPM || isTesla || isTeide || isDomingo;
    }

    public static boolean isRequirePhotoOt() {
        return   isSarek || isAPM || isTesla || isTeide;
    }

    /**
     * Same flags as isRequirePhotoOt plus isDomingo.
     */
    public static boolean isRequirePhotoParte() {
        return   isSarek || isAPM || isTesla || isTeide || isDomingo;
    }

    /**
     * Only servel-style atespda addresses, through isServiates, get work items with checks.
     */
    public static boolean isTrabajosConCheck() { return  isServiates ; }

    public static boolean hasCrearPresupuestos() { return isLinde; }

    public static boolean descargarFirmasAgrupadas() {
        return false;
    }

    public static boolean hasNewChecklistList() { return false;
    }

    public static boolean isRequerirEditarPorQR() {
        return false;
    }

    /**
     * The getters from here through isPicard return the flags assigned in the last block of init,
     * each field unchanged.
     */
    public static boolean isAcaf() {
        return isAcaf;
    }

    public static boolean isCOPAS() {
        return isCOPAS;
    }

    public static boolean isCepa() {
        return isCepa;
    }

    public static boolean isEuroAscenseurs() {
        return isEuroAscenseurs;
    }

    public static boolean isClime() {
        return isClime;
    }

    public static boolean isLoire() {
        return isLoire;
    }

    public static boolean isEmr() {
        return isEmr;
    }

    public static boolean isVolt() {
        return isVolt;
    }

    public static boolean isA2P() {
        return isA2P;
    }

    public static boolean isVars() {
        return isVars;
    }

    public static boolean isA2a() {
        return isA2a;
    }

    public static boolean isELS() {
        return isELS;
    }

    public static boolean isTechlift() {
        return isTechlift;
    }

    public static boolean isElectrolift() {
        return isElectrolift;
    }

    public static boolean isA2PAPP() {
        return isA2PAPP;
    }

    public static boolean isAag() {
        return isAag;
    }

    public static boolean isAveho() {
        return isAveho;
    }

    public static boolean isAfem() {
        return isAfem;
    }

    public static boolean isUptimal() {
        return isUptimal;
    }

    public static boolean isMTR() {
        return isMTR;
    }

    public static boolean isAbf() {
        return isAbf;
    }

    public static boolean isPicard() {
        return isPicard;
    }

    /**
     * This method and the ones after it read no flag, so init does not change their answers.
     */
    public static boolean isPermitirModificarHoras() {
        return false;
    }

    public static boolean hasSOSPTI() {
        return false;
    }

    public static boolean isMostrarPestanaFirmasAlFinal() {
        return false;
    }

    public static boolean hasNFC() {
        return false;
    }

    public static boolean isEDSPlantillaTecnica() {
        return false;
    }

    public static boolean hasAlarmaOperario() {
        return false;
    }

    public static boolean sustituirCodigoAparatoPorNumAparato() {
        return false;
    }

    public static boolean permitirModificarAcces() {
        return false;
    }

    public static boolean permitirModificarDigiCode() {
        return false;
    }

    public static boolean permitirModificarObservacionesAparato() {
        return false;
    }

    public static boolean isVerAcces() {
        return false;
    }

    public static boolean isVerDigiCodeLlafin() {
        return false;
    }

    public static boolean sustituirFechaDesplazamientoPorTiempo() {
        return false;
    }

    public static boolean permitirModificarLlaves() {
        return false;
    }

    public static boolean isDemo() {
        return false;
    }


}
