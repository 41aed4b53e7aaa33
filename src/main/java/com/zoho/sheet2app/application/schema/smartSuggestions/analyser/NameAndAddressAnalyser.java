/*
 * Samples up to five non-blank display values from a column and asks an entity service whether
 * they are addresses or person names, storing the answer as one flag on the shared column
 * properties. Samples with many words per value go to the address check, all others to the person
 * check. Each check fetches an access token for the call and revokes the refresh token in a
 * finally block.
 */
package com.zoho.sheet2app.application.schema.smartSuggestions.analyser;

import com.zoho.sheet2app.application.schema.Value;
import com.zoho.sheet2app.application.schema.smartSuggestions.properties.SuggestionsColumnProperties;
import com.zoho.sheet2app.service.OAuthUtil;
import com.zoho.sheet2app.util.zlabs.EntityFinderUtil;
import com.zoho.sheet2app.util.zlabs.address.AddressExtractorUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NameAndAddressAnalyser
{
  private static int sampleSize = 5;
  private static int minimumTokenCount = 4;
  private static int maximumValueLength = 500;
  public static final Logger LOGGER = Logger.getLogger(NameAndAddressAnalyser.class.getName());
  private SuggestionsColumnProperties colProps =null;
  public NameAndAddressAnalyser(SuggestionsColumnProperties props)
  {
    colProps = props;
  }
  
  public void getNameAndAddressProperties(Iterator<Value> col)
  {
    Set<String> values = new HashSet<>();
    boolean analyseForAddress = true;
    int count = 0;
    int tokensCount = 0;
    // Only non-blank values advance count, so blanks do not use up the sample, though they are
    // still added to the set.
    while(col.hasNext() && count<sampleSize)
    {
      Value next = col.next();
      String value = next.getDisplayValue();
      values.add(value);
      if(value!=null && value.trim().length()!=0)
      {
        String[] parts = value.split("\\s+");
        tokensCount+=parts.length;
        // One value over 500 characters stops sampling and sends the column to the person check.
        if(value.length()>maximumValueLength)
        {
          analyseForAddress = false;
          break;
        }
        count++;
      }
    }
    // Integer average of tokens over distinct values, blanks and nulls included in the divisor;
    // for example 5 values with 26 tokens give 5, which exceeds 4, so the address check runs.
    if(analyseForAddress && values.size()>0 && (tokensCount/values.size())>minimumTokenCount)
    {
      colProps.setAddress(analyseAddress(values));
    }
    else
    {
      colProps.setPerson(analysePerson( values ));
    }
  }
  
  private boolean analyseAddress( Set<String> values )
  {
    try
    {
      String accessToken = OAuthUtil.getAccessTokenForUser();
      return AddressExtractorUtil.isAddressEntity( accessToken, values );
    }
    catch(Exception e)
    {
      LOGGER.log( Level.INFO,  "Exception while getting access token", e );
      return false;
    }
    finally
    {
      // Runs whether the call succeeded or failed, so the token is always revoked after use.
      OAuthUtil.revokeRefreshTokenForUser( null, null, null );
    }
  }
  
  private boolean analysePerson( Set<String> values )
  {
    try
    {
      String accessToken = OAuthUtil.getAccessTokenForUser();
      return EntityFinderUtil.isPersonEntityColumn( accessToken, values );
    }
    catch(Exception e)
    {
      LOGGER.log( Level.INFO,  "Exception while getting access token", e );
      return false;
    }
    finally
    {
      OAuthUtil.revokeRefreshTokenForUser( null, null, null );
    }
  }
  
  
}
