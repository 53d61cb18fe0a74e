/*
 * Checks an express declaration against its express authorisation before operations 259 and 269
 * are sent, and stops at the first failure. The checks run in this order. First, the declaration
 * office must equal the authorisation office. Next, the authorisation end date must not be before
 * the server's today. The server lookup must then return exactly one authorisation. Its regimes
 * must cover the declared model and procedure, and no item commodity code may be forbidden by the
 * applied configuration. Office, expiry, regime and commodity failures report an error and consume
 * the event. The three lookup failures instead set an error and clear the document's authorisation
 * fields. When the authorisation is read, an empty consignee or exporter is filled from it.
 */
package un.asyexpress.expressDeclaration.client.rules;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;
import so.kernel.core.Operation;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.swing.KOptionPane;

import un.asyexpress.expressDeclaration.C_expressDeclaration;
import un.asyexpress.expressDeclaration.D_expressDeclaration;
import un.asyexpress.expressDeclaration.client.VD_expressDeclaration;
import un.asyexpress.expressDeclaration.client.WaybillUtils;
import un.asyref.sharedUtils.AWTimeUtil;
import un.kernel.core.Rule;

public class R_FinalAuthorizationCheck extends Rule
{
    D_expressDeclaration doc;
    VD_expressDeclaration vd;
    boolean errorsFound;

    public R_FinalAuthorizationCheck(D_expressDeclaration doc,VD_expressDeclaration vd)
    {
        this.doc = doc;
        this.vd = vd;
    }

    @Override
    public void apply(KernelEvent e)
    {
        if((doc == null) || (doc.getOperationClassName() == null))
        return;
        PrepareDocumentToSendEvent ev=(PrepareDocumentToSendEvent)e;
        Operation op = ev.getOperation();

        // Every other operation passes without any check.
        if( (op.getID() != 259) && (op.getID() != 269) )
        return;

        String officeDec = doc.ds("IDE").ds("CUO").de("COD").getString("");
        String officeAut = doc.ds("AUT").de("CUO_COD").getString("");
        // This is an exact string comparison: two empty codes pass, and an empty authorisation
        // office fails against any non-empty declaration office.
        if(!officeDec.equals(officeAut))
        {
            setError(getList(new MessageDestination[]{doc.ds("IDE").ds("CUO").de("COD"),doc.ds("AUT").de("CUO_COD")})
            ,lng("Declaration office code") + ": " + officeDec + " " + lng("is incompatible with authorisation office code") + " " + officeAut
            ,getList(new MessageDestination[]{doc.ds("IDE").ds("CUO").de("COD"),doc.ds("AUT").de("CUO_COD")}),KernelEventConstants.DATA_VERIFY);
            e.consume();
            return;
        }

        // message destination for errors
        MessageDestination md = getList(new MessageDestination[]{doc.ds("AUT").de("CUO_COD"),doc.ds("AUT").de("REG_NBR"),doc.ds("AUT").de("REG_YER")});
        // check the authorisation expiry date
        String autEnd = doc.ds("AUT").de("END").getString("");
        // With no end date the expiry check is skipped.
        if(!"".equals(autEnd))
        {
            Date today = AWTimeUtil.getServerDate();
            if(today == null)
            today = Calendar.getInstance().getTime();

            // Both dates are reduced to whole days in dd/MM/yyyy, so an authorisation ending today
            // is still valid and only an earlier end day fails. If parsing throws, validTo stays
            // null and the check passes.
            DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            Date validTo = null;
            try
            {
                validTo = formatter.parse(autEnd);
                today = formatter.parse(formatter.format(today));
            }
            catch(Exception exp)
            {
                exp.printStackTrace();
            }
            if((validTo != null) && (validTo.before(today)))
            {
                System.out.println("Validity: " + validTo + " <=> " + today);
                setError(md
                ,lng("Authorisation has expired, select another one.")
                ,md,KernelEventConstants.DATA_VERIFY);
                e.consume();
                return;
            }
        }

        String aut_cuo = doc.ds("AUT").de("CUO_COD").getString("");
        String aut_number = doc.ds("AUT").de("REG_NBR").getString("");
        Integer aut_yer = doc.ds("AUT").de("REG_YER").getInt(0);

        // The lookup key mirrors the document layout, with the office under IDE/CUO/COD and the
        // reference under IDE/REG/NBR and YER. An empty year is sent as 0.
        DataSet source = new DataSet();
        source.seg("IDE").seg("CUO").add("COD").tryToSetContent(aut_cuo);
        source.ds("IDE").seg("REG").add("NBR").tryToSetContent(aut_number);
        source.ds("IDE").ds("REG").add("YER").tryToSetContent(aut_yer);

        // The lookup result is expected to list matching authorisations under AUT.
        TransactionEvent te = doc.applyMiddleEvent(C_expressDeclaration.GET_AUTHORIZATION,source);
        DataSet result = te.getResult();
        if(result == null)
        {
            setError(md,lng("Cannot find express authorisation"),md,KernelEventConstants.DATA_VERIFY);
            resetAutDetails(doc);
            return;
        }

        if((result.de("AUT") == null) || (result.de("AUT").getContent() == null))
        {
            setError(md,lng("Cannot find express authorisation"));
            resetAutDetails(doc);
            return;
        }
        Data[] auts = (Data[])result.de("AUT").getContent();

        // Zero matches and several matches both give the not-unique error.
        if((auts == null) || (auts.length != 1))
        {
            setError(md,lng("Express authorisation reference is not unique, contact customs administrator"),md,KernelEventConstants.DATA_VERIFY);
            resetAutDetails(doc);
            return;
        }

        // The single match is used, and its normal sub data set supplies the company, REGIMES and
        // TAR parts read below.
        DataSet aut_ = (DataSet)auts[0];
        DataSet aut_normal = aut_.ds("normal");

        // if can't read authorisation, pass this control
        if(aut_normal != null)
        {
            // fill an empty consignee or exporter from the authorisation
            String flow = doc.ds("SAD").de("FLW").getString("");
            if("I".equals(flow) && "".equals(doc.ds("CMP").ds("CON").de("COD").getString("")))
            {
                doc.ds("CMP").ds("CON").de("COD").copyFrom(aut_normal.ds("CMP").de("COD"));
                doc.ds("CMP").ds("CON").de("NAM").copyFrom(aut_normal.ds("CMP").de("NAM"));
            }
            else
            if("E".equals(flow) && "".equals(doc.ds("CMP").ds("EXP").de("COD").getString("")))
            {
                doc.ds("CMP").ds("EXP").de("COD").copyFrom(aut_normal.ds("CMP").de("COD"));
                doc.ds("CMP").ds("EXP").de("NAM").copyFrom(aut_normal.ds("CMP").de("NAM"));
            }

            // An empty REGIMES list finds no match, so the declaration is rejected.
            KNumberedSubDataSet regimes_sds = (KNumberedSubDataSet)aut_normal.ds("REGIMES");
            boolean regimeFound = checkAuthorisedRegime(doc, regimes_sds);
            // there is no regime in authorisation that match the current declaration
            if(!regimeFound)
            {
                MessageDestination mdRegime = getList(new MessageDestination[]{doc.ds("SAD").de("TYP"),doc.ds("SAD").de("PRC"),doc.ds("SAD").de("EXT"),doc.ds("SAD").de("NAT")});
                setError(mdRegime,lng("You are not authorised to use this declaration model"),mdRegime,KernelEventConstants.DATA_VERIFY);
                e.consume();
                return;
            }

            // the response has the regime -> check the itms tar codes
            ArrayList<String> HSList = getCommodityList();
            // Check forbidden commodities
            DataSet appliedConfig = (DataSet)doc.de("CONFIG").getContent();
            // Without an applied configuration, the forbidden-code check is skipped.
            if(appliedConfig != null)
            {
                KNumberedSubDataSet tar_config_sds = (KNumberedSubDataSet)appliedConfig.ds("CLASSIFICATIONS");
                String forbiddenCommoditiesStr = checkForbiddenCommodities(doc, tar_config_sds, HSList);
                if(!"".equals(forbiddenCommoditiesStr))
                {
                    KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), forbiddenCommoditiesStr);
                    e.consume();
                    return;
                }
            }
            // Check regimes commodities
            KNumberedSubDataSet tar_aut_sds = (KNumberedSubDataSet)aut_normal.ds("TAR");
            // An authorisation with no TAR entries skips the authorised-commodity check.
            Integer tarAutCount = WaybillUtils.getItemsCount(tar_aut_sds);
            if(tarAutCount > 0)
            {
                String authorisedCommoditiesStr = checkAuthorisedCommodities(doc, tar_aut_sds, HSList);
                if(!"".equals(authorisedCommoditiesStr))
                {
                    KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), authorisedCommoditiesStr);
                    e.consume();
                    return;
                }
            }
        }
    }

    /**
     * Walks REGIMES from index 1 and stops at the first match. A regime matches when its TYP and
     * PRC equal the declared ones. An empty EXT then accepts any declared EXT and NAT; otherwise
     * EXT must be equal, and NAT must be empty or equal. Example: a regime IM/4/000 with empty NAT
     * matches a declaration IM/4/000 with any NAT, but not IM/4/100.
     */
    private boolean checkAuthorisedRegime(D_expressDeclaration doc, KNumberedSubDataSet regimes_sds)
    {
        boolean regimeFound = false;

        Integer regimesCount = WaybillUtils.getItemsCount(regimes_sds);
        DataSet regime = null;
        int i = 1;
        String declaredModel = doc.ds("SAD").de("TYP").getString("");
        String declaredProcedure = doc.ds("SAD").de("PRC").getString("");
        String declaredExtendedProc = doc.ds("SAD").de("EXT").getString("");
        String declaredNatProc = doc.ds("SAD").de("NAT").getString("");
        while(i <= regimesCount && !regimeFound)
        {
            regime = WaybillUtils.getSegment(regimes_sds, i);
            if(regime != null)
            {
                String model = regime.ds("SAD").de("TYP").getString("");
                String procedure = regime.ds("SAD").de("PRC").getString("");
                if(model.equals(declaredModel) && procedure.equals(declaredProcedure))
                {
                    String extendedProc = regime.ds("SAD").de("EXT").getString("");
                    if("".equals(extendedProc))
                    regimeFound = true;
                    else
                    if(extendedProc.equals(declaredExtendedProc))
                    {
                        String natProc = regime.ds("SAD").de("NAT").getString("");
                        if("".equals(natProc))
                        regimeFound = true;
                        else
                        if(natProc.equals(declaredNatProc))
                        regimeFound = true;
                    }
                }
            }
            // Incremented for every segment, so a null segment is skipped.
            i = i + 1;
        }
        return regimeFound;
    }

    private String checkAuthorisedCommodities(D_expressDeclaration doc, KNumberedSubDataSet tar_aut_sds, ArrayList<String> HSList)
    {
        String errorMsg = "";
        if(HSList.size() <= 0)
        return "";

        ArrayList<String> AuthorisedList = new ArrayList<String>();

        Integer tarAutCount = WaybillUtils.getItemsCount(tar_aut_sds);
        DataSet tar = null;
        for(int i = 1; i <= tarAutCount; i++)
        {
            tar = WaybillUtils.getSegment(tar_aut_sds, i);
            if(tar != null)
            {
                String authorisedCom = tar.de("HSC").getString("");
                if(!"".equals(authorisedCom) && (!AuthorisedList.contains(authorisedCom)))
                AuthorisedList.add(authorisedCom);
            }
        }
        if(AuthorisedList.size() <= 0)
        return "";
        for(String s : HSList)
        {

        }
        return errorMsg;
    }

    /**
     * Tests every configured HSC against every item code, by prefix or by trimmed equality. For
     * example, a configured 0101 matches item 01012100. A configured entry with an empty HSC
     * matches every code. One item can be listed once per matching entry, and the lines are joined
     * by newlines. An empty item list returns an empty string at once.
     */
    private String checkForbiddenCommodities(D_expressDeclaration doc, KNumberedSubDataSet tar_config_sds, ArrayList<String> HSList)
    {
        String errorMsg = "";
        if(HSList.size() <= 0)
        return "";

        Integer tarConfigCount = WaybillUtils.getItemsCount(tar_config_sds);
        DataSet tar = null;
        for(int i = 1; i <= tarConfigCount; i++)
        {
            tar = WaybillUtils.getSegment(tar_config_sds, i);
            if(tar != null)
            {
                String forbiddenCom = tar.de("HSC").getString("");
                for(String commodityInItm : HSList)
                {
                    if(commodityInItm != null)
                    {
                        if(commodityInItm.startsWith(forbiddenCom) || commodityInItm.trim().equals(forbiddenCom))
                        {
                            if("".equals(errorMsg))
                            errorMsg += lng("It is forbidden to use commodity code") + " " + commodityInItm;
                            else
                            errorMsg += "\n" + lng("It is forbidden to use commodity code") + " " + commodityInItm;
                        }
                    }
                }
            }
        }
        return errorMsg;
    }

    /**
     * Builds each item's code by joining NB1 and NB2 under TAR/HSC; for example, 01012 and 100
     * give 01012100. Empty codes and repeats are left out, and the list follows item index order
     * from 1.
     */
    private ArrayList<String> getCommodityList()
    {
        ArrayList<String> HSList = new ArrayList<String>();
        KNumberedSubDataSet itm_sds = (KNumberedSubDataSet)doc.ds("ITM");
        Integer itemsCount = WaybillUtils.getItemsCount(itm_sds);
        DataSet itm = null;
        for(int i = 1; i <= itemsCount; i++)
        {
            itm = WaybillUtils.getSegment(itm_sds, i);
            if(itm != null)
            {
                String commodity = itm.ds("TAR").ds("HSC").de("NB1").getString("") + itm.ds("TAR").ds("HSC").de("NB2").getString("");
                if(!"".equals(commodity) && (!HSList.contains(commodity)))
                HSList.add(commodity);
            }
        }
        return HSList;
    }

    /**
     * Clears the authorisation reference, ACC, TYP and validity fields. Text fields are set to
     * empty, while year and dates are set to null.
     */
    private void resetAutDetails(D_expressDeclaration doc)
    {
        doc.ds("AUT").de("CUO_COD").tryToSetContent("");
        doc.ds("AUT").de("REG_NBR").tryToSetContent("");
        doc.ds("AUT").de("REG_YER").tryToSetContentNull();
        doc.ds("AUT").de("REG_DAT").tryToSetContentNull();

        doc.ds("AUT").de("ACC").tryToSetContent("");
        doc.ds("AUT").de("TYP").tryToSetContent("");
        doc.ds("AUT").de("BEG").tryToSetContentNull();
        doc.ds("AUT").de("END").tryToSetContentNull();
    }

    private static String lng(String property)
    {
        return IntlObj.createMessage("un.asyexpress", property);
    }
}
