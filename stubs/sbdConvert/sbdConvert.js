// Stand-in for the SBConvert script: the storyboard file it works on. The editor puts the
// storyboard's name in place of readme.sbd when it copies this file.
var sbdFile = "readme.sbd";
