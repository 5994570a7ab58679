/*
 * Holds one recorded map point: the radio, location and throughput values, display colour strings
 * and event texts captured at one moment. The constructor copies everything in. AddMeasurement
 * later turns the point back into rows of GNetWorldMainActivity.gnetworld, one base row plus one
 * per event, laid out like the rows DataSequencer.SendResults writes.
 */
package com.minevan.gnetworld;

import java.util.ArrayList;

public class NewOverlay {
	
	/**
	 * Colour strings default to "FFFFFF" and the constructor replaces all of them; mapvalue keeps
	 * "level".
	 */
	public String mapvalue="level",levelpaint="FFFFFF";
	public String qualpaint="FFFFFF";
	public String cellidpaint="FFFFFF";
	public String dlbitratepaint="FFFFFF";
	public String ulbitratepaint="FFFFFF";
	public String speedpaint="FFFFFF";
	public String snrpaint="FFFFFF";
	public int size=6,level=-200;
	public String qual="-",cellid="",lac="",tech="",dlbitrate="0",ulbitrate="0",speed="0",rnc="",snr="";
	public int index=0;
	public double latitude=0,longitude=0;
	String techmode="",cqi="",lterssi="",mcc="",mnc="",psc="";
	public String neiinfoserial="",servingcellname="";
	String[][] neiinfoarray =new String[6][4] ;
		
	String phonestate="",layer="";
	String operatorname="",conntype="",conninfo="",techchange="",versioncode="",neiaddition="",nettypenum="",line1number="",imsi="",imei="";
	String timestamp;
	ArrayList<String> event=new ArrayList<String>();
	/**
	 * Numeric copies of the bitrates, kept alongside the string forms dlbitrate and ulbitrate.
	 */
	long dlbitratenum=0,ulbitratenum=0;
	
	public NewOverlay(int index_,double latitude_,double longitude_,int size_,int level_,String qual_,String cellid_,String lac_,
			String rnc_,String tech_,long dlbitrate_,long ulbitrate_,double speed_,
			String levelcol_,String qualcol_,String cellidcol_,String dlbitratecol_,String ulbitratecol_,String speedcol_,String snr_,String snrcol_,
			String neiinfoserial_,String servingcellname_,String techmode_,String cqi_,String lterssi_,
			String mcc_,String mnc_,String psc_,String phonestate_,String layer_,String[][]neiinfoarray_,
			String timestamp_,ArrayList<String> event_,
			String techchange_,String operatorname_,String conntype_,String conninfo_,String versioncode_,
			String neiaddition_,String nettypenum_,String line1number_,String imsi_,String imei_  )
	{
		// An exception partway leaves every later field at its default, because the catch is
		// empty.
		try {
			latitude=latitude_;longitude=longitude_;
			index=index_;levelpaint=levelcol_;qualpaint=qualcol_;cellidpaint=cellidcol_;
			size=size_;level=level_;qual=qual_;cellid=cellid_;lac=lac_;
			tech=tech_;dlbitrate=String.valueOf(dlbitrate_);ulbitrate=String.valueOf(ulbitrate_);
			dlbitratenum=dlbitrate_;ulbitratenum=ulbitrate_;
			// Speed arrives in m/s and is stored as whole km/h, truncated: 10 m/s gives 36, and
			// 2.5 m/s gives 9.
			speed=String.valueOf((int)(speed_*3600/1000));
			dlbitratepaint=dlbitratecol_;
			ulbitratepaint=ulbitratecol_;
			speedpaint=speedcol_;
			rnc=rnc_;
			snr=snr_;snrpaint=snrcol_;
			neiinfoserial=neiinfoserial_;servingcellname=servingcellname_;
			techmode=techmode_;cqi=cqi_;lterssi=lterssi_;mcc=mcc_;mnc=mnc_;psc=psc_;
			phonestate=phonestate_;layer=layer_;timestamp=timestamp_;
			operatorname=operatorname_;conntype=conntype_;conninfo=conninfo_;techchange=techchange_;versioncode=versioncode_;neiaddition=neiaddition_;
			nettypenum=nettypenum_;line1number=line1number_;imsi=imsi_;imei=imei_;
			// Events are copied one by one into this object's own list, so later changes to the
			// caller's list don't reach it. A null list leaves it empty.
			if(event_!=null)
			for(String ee:event_)
			{
				event.add(ee);
			}
		} catch (Exception e) {
		}		
	}
	
	public void AddMeasurement()
	{
		try {
			if(String.valueOf(longitude).equals("--") || String.valueOf(latitude).equals("--"))return;
			String m;

			String operatorname_=operatorname.replace(" ", "_");
			m= timestamp+"\t"+
					String.valueOf(longitude)+"\t"+
					String.valueOf(latitude)+"\t"+
					String.valueOf(level)+"\t"+
					operatorname_+"\t"+
					mcc+"\t"+//mcc
					mnc+"\t"+//mnc
					rnc+"\t"+//rnc
					cellid+"\t"+//CellID
					lac+"\t"+
					tech+"\t"+     
					qual+"\t"+
					snr+"\t"+
					cqi+"\t"+
					lterssi+"\t"+
					versioncode+"\t"+
					psc+"\t"+
					neiinfoserial+neiaddition;//nei
									
					// Columns this point doesn't hold get placeholders: -1 for accuracy and
					// altitude, and "A" in the G/N location-source column. Seven -1s fill the
					// places where SendResults writes the ping statistics and the two test
					// bitrates, and the row ends at imei without SendResults' two max-bitrate
					// columns.
					m+=String.valueOf(dlbitrate)+"\t"+
							String.valueOf(ulbitrate)+"\t"+
							speed+"\t"+
							"\t"+//event
							"-1"+"\t"+
							"A"+"\t"+
							"-1"+"\t"+
							conntype+"\t"+
							conninfo+"\t"+
							"-1"+"\t"+
							"-1"+"\t"+
							"-1"+"\t"+
							"-1"+"\t"+
							"-1"+"\t"+
							"-1"+"\t"+
							"-1"+"\t"+
							nettypenum+"\t"+
							line1number+"\t"+
							imsi+"\t"+
							imei;		
	
			GNetWorldMainActivity.gnetworld.add(m);

					
			// Each event row repeats the base row but puts the event text, spaces turned into
			// underscores, in the event column. With no events, only the base row is added.
			for(String ee:event)
			{
				String mm;
				mm= timestamp+"\t"+
						String.valueOf(longitude)+"\t"+
						String.valueOf(latitude)+"\t"+
						String.valueOf(level)+"\t"+
						operatorname_+"\t"+
						mcc+"\t"+//mcc
						mnc+"\t"+//mnc
						rnc+"\t"+//rnc
						cellid+"\t"+//CellID
						lac+"\t"+
						tech+"\t"+     
						qual+"\t"+
						snr+"\t"+
						cqi+"\t"+
						lterssi+"\t"+
						versioncode+"\t"+
						psc+"\t"+
						neiinfoserial+neiaddition;//nei
										
						mm+=String.valueOf(dlbitrate)+"\t"+
								String.valueOf(ulbitrate)+"\t"+
								speed+"\t"+
								ee.replace(" ", "_")+"\t"+//event
								"-1"+"\t"+
								"A"+"\t"+
								"-1"+"\t"+
								conntype+"\t"+
								conninfo+"\t"+
								"-1"+"\t"+
								"-1"+"\t"+
								"-1"+"\t"+
								"-1"+"\t"+
								"-1"+"\t"+
								"-1"+"\t"+
								"-1"+"\t"+
								nettypenum+"\t"+
								line1number+"\t"+
								imsi+"\t"+
								imei;		
				GNetWorldMainActivity.gnetworld.add(mm);			
			}

			
		} catch (Exception e) {
		}		
	}
	
}
