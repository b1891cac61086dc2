/*
 * Builds an agent installer package and publishes it into the SoftwareRepository.war folder under
 * the install path, returning a download URL for it. main fills a per-package work folder under
 * AgentSelfCreaterOutPut with template files, using CreateTempFolder, CopyFiles and Unzipfolder.
 * It then writes the argument values into INI-style configuration files through ini4j. For the
 * Linux type it zips the folder with Converttozip; otherwise it runs iexpress to build a Windows
 * executable. Paths built from arguments are checked by resolveWithin before use, and the work
 * folder is deleted once the package is built.
 */
package sapphire.reports;

import com.pririnia.base64util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ini4j.Wini;

public class AIPackageCreation {
	private static final Log logger = LogFactory.getLog("teckno.log");

    /**
     * Despite its name, this is an ordinary method returning a String, and it reads indices up to
     * 24, so args needs at least 25 elements. Failures during copying and INI loading propagate as
     * IOException to the caller. Later failures are logged and yield an empty URL.
     */
    public static String main(String[] args) throws IOException {
        //args[0]= filename
        //args[1]= Server ip
        //args[2]= Server Port
        //args[3]= Proxy Server ip
        //args[4]= Proxy Server Port
        //args[5]= Proxy User Name
        //args[6]= Proxy Password
        //args[7]= Tag option
        //args[8]= logical group option
        //args[9]= SSL option
        //args[10]=Agent Username
        //args[11]=Agent Password
        //args[12]=Domain Name
        //args[13]=VNC Port
        //args[14]=Silent Installation
        //args[15]=Agent Installation Condition
        //args[17]=Old Exe File Name
        //args[18]=Port
        //args[20]= site name;
        //args[21]= customer name;
        //args[22]= isAIntype for linux package
        //args[23]= isAIntypessl for proxySSL
        //args[24]= Sudo option for linux package
        String InstallPath = Sapphire.getInstalledPath();
        String url = "";
        String strSrcFilePath = InstallPath + "\\AgentSelfCreater";
        // strDesFilePath only becomes the work folder after the suffix returned by
        // CreateTempFolder is appended to it.
        String strDesFilePath = InstallPath + "\\\\AgentSelfCreaterOutPut";
        String strMFcFilePath = InstallPath + "\\lib\\MFC";
        String strRepositoryPath = InstallPath + "\\ExternalWar\\SoftwareRepository.war";
        String strOutPutPath = InstallPath + "\\AgentSelfCreaterOutPut";
        String strIexpressPath = "";
        String userNameforLinux = "";
        String passwordforLinux = "";
        // The Linux type ("1") writes ServerConf.cnf, but strConfigurationFileName1 stays
        // ServerConf.ini. That template is read from the source folder only to take the Linux
        // logon credentials.
        String strConfigurationFileName = "ServerConf.ini";
        String strConfigurationFileName1= "ServerConf.ini";
        if (args[22].equals("1")) {
            strConfigurationFileName = "ServerConf.cnf";
        }

        // On 64-bit Windows the SysWOW64 copy of iexpress is used; otherwise the system32 copy is
        // used.
        if (AIPackageCreation.is64os() == true) {
            System.out.println("64 bit os");
            strIexpressPath = System.getenv("WINDIR") + "\\SysWOW64\\iexpress.exe";
        } else {
            System.out.println("32 bit os");
            strIexpressPath = System.getenv("WINDIR") + "\\system32\\iexpress.exe";
        }
        Wini ini = null;

        // This check runs before anything is created, so a name such as "..\x" makes it throw.
        // With allowBase false, the combined name must resolve to a child of the output folder,
        // e.g. args[0]="pkg" and args[16]="7" give ...\AgentSelfCreaterOutPut\pkg_7.
        resolveWithin(strOutPutPath, strOutPutPath + "\\" + args[0] + "_" + args[16], false);
        // CreateTempFolder returns "\\\\pkg_7", or "" on failure, in which case the files land
        // directly in the output folder.
        strDesFilePath = strDesFilePath + AIPackageCreation.CreateTempFolder(args[0]+"_"+args[16]);
        // Windows type: copies the trigger, the iexpress directive INI, the config, the setup
        // executable and the VC90 runtime files. The directive INI is then loaded from the copy,
        // so later edits never touch the template.
        if (args[22].equals("0")) {
            AIPackageCreation.CopyFiles((strSrcFilePath + "\\SIMS_AgentTrigger.exe"), (strDesFilePath + "\\SIMS_AgentTrigger.exe"));
            AIPackageCreation.CopyFiles((strSrcFilePath + "\\MiviVikAgentSelfInstaller5.0.ini"), (strDesFilePath + "\\MiviVikAgentSelfInstaller5.0.ini"));
            AIPackageCreation.CopyFiles((strSrcFilePath + "\\" + strConfigurationFileName), (strDesFilePath + "\\" + strConfigurationFileName));
            AIPackageCreation.CopyFiles((InstallPath + "\\ExternalWar\\SoftwareRepository.war\\MiviVikAgent-5.0-Setup.exe"), (strDesFilePath + "\\MiviVikAgent-5.0-Setup.exe"));
            AIPackageCreation.CopyFiles((strMFcFilePath + "\\Microsoft.VC90.MFC.manifest"), (strDesFilePath + "\\Microsoft.VC90.MFC.manifest"));
            AIPackageCreation.CopyFiles((strMFcFilePath + "\\Microsoft.VC90.CRT.manifest"), (strDesFilePath + "\\Microsoft.VC90.CRT.manifest"));
            AIPackageCreation.CopyFiles((strMFcFilePath + "\\Microsoft.VC90.ATL.manifest"), (strDesFilePath + "\\Microsoft.VC90.ATL.manifest"));
            AIPackageCreation.CopyFiles((strMFcFilePath + "\\msvcp90.dll"), (strDesFilePath + "\\msvcp90.dll"));
            AIPackageCreation.CopyFiles((strMFcFilePath + "\\msvcr90.dll"), (strDesFilePath + "\\msvcr90.dll"));
            AIPackageCreation.CopyFiles((strMFcFilePath + "\\mfc90.dll"), (strDesFilePath + "\\mfc90.dll"));
            ini = new Wini(new File(strDesFilePath + "\\MiviVikAgentSelfInstaller5.0.ini"));
        } else if (args[22].equals("1")) {
            AIPackageCreation.Unzipfolder(InstallPath + "\\\\ExternalWar\\\\SoftwareRepository.war\\\\MiviVikAgent.zip", strDesFilePath);
            AIPackageCreation.CopyFiles((strSrcFilePath + "\\" + strConfigurationFileName), (strDesFilePath + "\\" + strConfigurationFileName));
        }

        // iniconf edits the copied configuration, while iniconf1 only reads the untouched template
        // in the source folder.
        Wini iniconf = new Wini(new File(strDesFilePath + "\\" + strConfigurationFileName));
        Wini iniconf1 = new Wini(new File(strSrcFilePath + "\\" + strConfigurationFileName1));
        try {

            String silentInstallation = "MiviVik Agent Installation Completed";
            // A silent installation ("1") blanks the finish message that iexpress shows.
            if (args[14].equals("1")) {
                silentInstallation = "";
            }
            String targetName = "";
            if(args[22].equals("1"))
            {
                targetName = InstallPath + "\\\\ExternalWar\\\\SoftwareRepository.war\\\\"+ args[0] +".zip";
            }
            else{
                 targetName = InstallPath + "\\\\ExternalWar\\\\SoftwareRepository.war\\\\"+ args[0] +".exe";
            }

            // On a server the package goes into the subfolder args[19]. allowBase is true here, so
            // an empty args[19] resolves to the repository itself, which already exists, and mkdir
            // is skipped.
            if (Sapphire.isServer == true) {
                String dirName = InstallPath + "\\\\ExternalWar\\\\SoftwareRepository.war\\\\"+args[19];
                File dirCheck = resolveWithin(strRepositoryPath, dirName, true);
                if (!dirCheck.exists()) {
                    dirCheck.mkdir();
                }
                if(args[22].equals("1"))
                {
                    targetName = InstallPath + "\\\\ExternalWar\\\\SoftwareRepository.war\\\\"+args[19] +"\\\\"+ args[0] +".zip";
                }
                else{
                    targetName = InstallPath + "\\\\ExternalWar\\\\SoftwareRepository.war\\\\"+args[19] +"\\\\"+ args[0] +".exe";
                }
            }
            // Any earlier target is removed first, so the existence test that sets the URL
            // reflects only this run's build.
            File target = resolveWithin(strRepositoryPath, targetName, false);
            if (target.exists()) {
                FileUtils.deleteQuietly(target);
            }

            // The previous executable named by args[17] is looked up only in the repository root,
            // not in the server subfolder.
            if (!args[17].equals("")) {
                File oldFile = resolveWithin(strRepositoryPath, InstallPath + "\\\\ExternalWar\\\\SoftwareRepository.war\\\\" + args[17] + ".exe", false);
                logger.error("oldFile.exists() =" + oldFile.exists());
                if (oldFile.exists()) {
                    FileUtils.deleteQuietly(oldFile);

                }

            }
            // This is the same path Converttozip writes for the Linux type. A stale zip is deleted
            // whichever type is built.
            String targetzippackage ="";
            if (Sapphire.isServer == true)
            {
                   targetzippackage = InstallPath + "\\\\ExternalWar\\\\SoftwareRepository.war\\\\"+args[19] +"\\\\"+ args[0] +".zip";
            }
            else
            {
                   targetzippackage = InstallPath + "\\\\ExternalWar\\\\SoftwareRepository.war\\\\"+ args[0] +".zip";
            }
            File oldtargetzip = resolveWithin(strRepositoryPath, targetzippackage, false);
            if(oldtargetzip.exists())
            {
                FileUtils.deleteQuietly(oldtargetzip);
            }
            if(args[22].equals("1")){
                userNameforLinux = iniconf1.get("AGENTCONF", "UserName");
                passwordforLinux = iniconf1.get("AGENTCONF", "Password");

                // In the Linux file an empty argument is written as the literal text "null". A
                // proxyuser or ouOption that is given is Base64-decoded.
                iniconf.put("AGENTCONF", "serverip", args[1].isEmpty() ? "null" : args[1]);
                iniconf.put("AGENTCONF", "serverport", args[2].isEmpty() ? "null" : args[2]);
                iniconf.put("AGENTPROXY", "proxyip", args[3].isEmpty() ? "null" : args[3]);
                iniconf.put("AGENTPROXY", "proxyport", args[4].isEmpty() ? "null" : args[4]);
                iniconf.put("AGENTPROXY", "proxyuser", args[5].isEmpty() ? "null" : Base64.decode(args[5]));
                iniconf.put("AGENTPROXY", "proxypassword", args[6].isEmpty() ? "null" : args[6]);
                iniconf.put("AGENTPPOLICY", "tagOption", args[7].isEmpty() ? "null" : args[7]);
                iniconf.put("AGENTPPOLICY", "ouOption", args[8].isEmpty() ? "null" : Base64.decode(args[8]));
                iniconf.put("AGENTSSL", "sslOption", args[9].isEmpty() ? "null" : args[9]);
                iniconf.put("LOGONPOLICY", "serverusername", userNameforLinux);
                iniconf.put("LOGONPOLICY", "serverpassword", passwordforLinux);
                // Tenant values are lower-cased before they are stored.
                iniconf.put("TENANT", "customerName", args[21].isEmpty() ? "null" : args[21].toLowerCase());
                iniconf.put("TENANT","siteID",args[20].isEmpty() ? "null" : args[20].toLowerCase());
                iniconf.put("AGENTPROXY","proxyssl",args[23].isEmpty() ? "null" : args[23]);
                iniconf.put("AGENTPROXY","sudoOption",args[24].isEmpty() ? "null" : args[24]);
                iniconf.store();
            }
            else{
                // TargetName tells iexpress where to write the executable, and SourceFiles0 points
                // it at the work folder. Both files are stored before iexpress runs, because it
                // reads them from disk.
                ini.put("Strings", "TargetName", targetName);
                ini.put("SourceFiles", "SourceFiles0", strDesFilePath);
                ini.put("Strings", "FinishMessage", silentInstallation);
                ini.store();
                iniconf.put("AGENTCONF", "ServerIP", args[1]);
                iniconf.put("AGENTCONF", "Port", args[2]);
                iniconf.put("AGENTPROXY", "ProxyServer", args[3]);
                iniconf.put("AGENTPROXY", "ProxyPort", args[4]);
                iniconf.put("AGENTPROXY", "ProxyUser", args[5]);
                iniconf.put("AGENTPROXY", "ProxyPassword", args[6]);
                iniconf.put("AGENTPPOLICY", "AssetTag", args[7]);
                iniconf.put("AGENTPPOLICY", "LogicalGroup", args[8]);
                iniconf.put("AGENTPPOLICY", "SSL", args[9]);
                iniconf.put("LOGONPOLICY", "UserName", args[10]);
                iniconf.put("LOGONPOLICY", "Password", args[11]);
                iniconf.put("LOGONPOLICY", "DomainName", args[12]);
                iniconf.put("AGENTVNC", "VNCPort", args[13]);
                iniconf.put("LOGONPOLICY", "AgentInstallationCondition", args[15]);
                // Unlike the Linux branch, empty values are written as they are, with no "null"
                // substitution.
                iniconf.put("TENANT", "Name", args[21].toLowerCase());
                iniconf.put("TENANT","SiteID",args[20].toLowerCase());
                iniconf.store();
            }
            if(args[22].equals("1"))
            {
                // Converttozip appends ".zip" itself, so the destination is passed without an
                // extension and ends up equal to targetName.
                if (Sapphire.isServer == true) {
                    AIPackageCreation.Converttozip(strDesFilePath,InstallPath + "\\\\ExternalWar\\\\SoftwareRepository.war\\\\"+args[19] + "\\\\" +args[0]);
                }
                else{
                    AIPackageCreation.Converttozip(strDesFilePath,InstallPath + "\\\\ExternalWar\\\\SoftwareRepository.war\\\\"+args[0]);
                }
            }
            else{
                // The directive file is named relatively, so the process runs with the work folder
                // as its directory. waitFor blocks until the executable is written, which the
                // existence check further on depends on; the exit code is not examined.
                String usercmd = "\"" + strIexpressPath + "\"" + " " + "MiviVikAgentSelfInstaller5.0.ini /N /Q";
                Runtime rt1 = Runtime.getRuntime();
                File fp = new File(strDesFilePath);
                Process proc1 = rt1.exec(usercmd, null, fp);
                proc1.waitFor();
            }
        String filename1 ="";
        // On a server the package lies in the repository subfolder args[19], if one is given
        String subfolder = Sapphire.isServer && !args[19].isEmpty() ? args[19] + "/" : "";
        if(args[9].equals("1"))
        {
            if(args[22].equals("1"))
                filename1 = "https://" + InetAddress.getLocalHost().getHostAddress() + ":" +  args[18] +"/SoftwareRepository/"+subfolder+args[0]+".zip";
            else
                filename1 = "https://" + InetAddress.getLocalHost().getHostAddress() + ":" +  args[18]+"/SoftwareRepository/"+subfolder+args[0]+".exe";
        }
        else{
            if(args[22].equals("1"))
                filename1 = "http://" + InetAddress.getLocalHost().getHostAddress() + ":" +  args[18] +"/SoftwareRepository/"+subfolder+args[0]+".zip";
            else
                filename1 = "http://" + InetAddress.getLocalHost().getHostAddress() + ":" +  args[18]+"/SoftwareRepository/"+subfolder+args[0]+".exe";
        }

        url = "";
        // The URL is returned only when the built file actually exists at targetName. A failed
        // iexpress run or zip therefore yields "".
        File targetFile = new File(targetName);
        if (targetFile.exists()) {
            url = filename1;
        }
        // The work folder is removed only when execution reaches here. An exception earlier in the
        // try leaves it on disk.
        File fp1 = resolveWithin(strOutPutPath, (InstallPath + "\\\\AgentSelfCreaterOutPut\\\\"+args[0]+"_"+args[16]), false);
        if (fp1.exists()) {
            FileUtils.deleteDirectory(fp1);
        }
         } catch (Exception e) {
            logger.error("Exception in the process Creation and launching" + e.getMessage());
        }
        return url;
    }

    /**
     * Returns 1 after a copy, or -1 when opening or transferring fails, after logging it. main
     * ignores this value, so a missing template surfaces later, for example when Wini loads the
     * copy. An IOException from close still propagates.
     */
    public static int CopyFiles(String strSrcPath, String strDesPath) throws IOException {
        int Index = 0;
        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(strSrcPath).getChannel();
            destination = new FileOutputStream(strDesPath).getChannel();
            destination.transferFrom(source, 0, source.size());
            Index = 1;
        } catch (Exception e) {
            logger.error("Exception in copy file" + e.getMessage());
            Index = -1;
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }

        return Index;
    }
    /**
     * On Windows the ProgramFiles(x86) variable exists only on 64-bit systems. Elsewhere os.arch
     * is tested for "64", e.g. "amd64" gives true and "x86" gives false. Any exception is logged
     * and reported as false.
     */
    public static boolean is64os() {
        boolean is64bit = false;
        try {

            if (System.getProperty("os.name").contains("Windows")) {
                is64bit = (System.getenv("ProgramFiles(x86)") != null);
            } else {
                is64bit = (System.getProperty("os.arch").indexOf("64") != -1);
            }
        } catch (Exception ex) {
            logger.error("Error in is64os"+ex.getMessage());
        }
        return is64bit;
    }

    /**
     * Creates one directory level under the output folder and returns it as a suffix beginning
     * with a doubled backslash for the caller to append. Any exception, including a name outside
     * the output folder, is logged and gives "".
     */
    public static String CreateTempFolder(String folderName) {
        String finaldir = "";
        try {
            String InstallPath = Sapphire.getInstalledPath();
            File tempDir = resolveWithin(InstallPath + "\\AgentSelfCreaterOutPut", InstallPath + "\\AgentSelfCreaterOutPut\\" + folderName, false);
            if (!tempDir.exists()) {
                tempDir.mkdir();
            }
            finaldir = "\\\\" + folderName;
        } catch (Exception e) {
            logger.error("Exception in createTempFolder Method :::: " + e.getMessage());
        }
        return finaldir;
    }

    /**
     * Both paths are canonicalized, so ".." segments and links are resolved before comparing.
     * Requiring base plus a separator as the prefix stops a sibling such as
     * ...\AgentSelfCreaterOutPutX from matching ...\AgentSelfCreaterOutPut. The base itself passes
     * only when allowBase is true. The original, non-canonical File is returned.
     */
    private static File resolveWithin(String baseDir, String path, boolean allowBase) throws IOException {
        File file = new File(path);
        String base = new File(baseDir).getCanonicalPath();
        String canonical = file.getCanonicalPath();
        if (!(canonical.startsWith(base + File.separator) || (allowBase && canonical.equals(base)))) {
            throw new IOException("Path is outside " + baseDir + ": " + path);
        }
        return file;
    }

    /**
     * Only regular files directly inside filePathdir are packed; subfolders are left out. Each
     * entry name is the path with the folder prefix and one separator removed, e.g.
     * C:\out\pkg_7\ServerConf.cnf becomes ServerConf.cnf.
     */
    public static void Converttozip(String filePathdir, String destfiledir) throws IOException
    {
            byte[] buffer = new byte[1024];
            List<String> filesListInDir = new ArrayList<String>();
            // Closing the ZipOutputStream at the end of this block finishes the archive's central
            // directory. An IOException is logged and not rethrown, so the caller only learns of a
            // failure through the missing or incomplete file.
            try(FileOutputStream fos = new FileOutputStream(destfiledir.concat(".zip"));ZipOutputStream zos = new ZipOutputStream(fos))
            {
                    File files = new File(filePathdir);
                    File[] filesarray = files.listFiles();
                    for (File f : filesarray)
                    {
                        if (f.isFile())
                        {
                                filesListInDir.add(f.getAbsolutePath());
                        }
                    }
                    for(String filepath : filesListInDir)
                    {
                            ZipEntry ze = new ZipEntry(filepath.substring(files.getAbsolutePath().length() + 1,filepath.length()));
                            zos.putNextEntry(ze);
                            try (FileInputStream fis = new FileInputStream(filepath))
                            {
                                int len;
                                while ((len = fis.read(buffer)) > 0)
                                {
                                        zos.write(buffer, 0, len);
                                }
                            }
                    }
         }
         catch(IOException e) {
                logger.error("Exception in Converttozip Method :::: " + e.getMessage());
        }
    }

    public static void Unzipfolder(String zipFilePath,String destDir) throws IOException
    {
        File dir = new File(destDir);
        if (!dir.exists()) dir.mkdirs();
        byte[] buffer = new byte[1024];

        // An entry's data ends when read returns -1, and getNextEntry then moves on to the next
        // entry. An IOException stops extraction for all remaining entries and is logged, not
        // rethrown.
        try(FileInputStream fis = new FileInputStream(zipFilePath); ZipInputStream zis = new ZipInputStream(fis)){
                ZipEntry ze = zis.getNextEntry();
                while(ze != null)
                {
                    String fileName = ze.getName();
                    // Entry names are joined onto destDir as they are, so a name with ".." must
                    // pass the canonical-path check below before any bytes are written.
                    File newFile = new File(destDir + File.separator + fileName);
                    // skip entries that would be written outside the destination folder
                    if (!newFile.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator))
                    {
                        ze = zis.getNextEntry();
                        continue;
                    }
                    try(FileOutputStream fos = new FileOutputStream(newFile))
                    {
                            int len;
                            while ((len = zis.read(buffer)) > 0)
                            {
                                fos.write(buffer, 0, len);
                            }
                    }
                    ze = zis.getNextEntry();
                }
        }
        catch(IOException e) {
                logger.error("Exception in Unzipfolder Method :::: " + e.getMessage());
        }
    }
}
